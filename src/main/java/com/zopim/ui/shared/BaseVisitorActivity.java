/*
 * Base for screens that follow one visitor and react when that visitor leaves or stops being
 * served. visitorCallback handles live visitor-map updates once the session is LOADED.
 * onSessionLoaded compares a visitor known before loading with the freshly loaded model. Both
 * paths show a toast and finish when the subclass's shouldFinishWhenEnded returns true.
 * mVisitorNick, mVisitorName, mChannel and chatSession are inherited, and the lookups need them
 * set.
 */
package com.zopim.ui.shared;

import android.widget.Toast;

import app.chat.session.ChatConnectionState;

import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.VisitorState;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.main.MainActivity;

import java.util.Map;

/**
 * <p>
 * Displays a toast message if the current visitor left or ended the chat.
 * </p>
 */
public abstract class BaseVisitorActivity extends BoundZopActivity {

  /**
   * Last known state of the visitor shown by this screen; null means no visitor is being tracked
   * and all change handling is skipped.
   */
  protected Visitor visitor;

  /* Callbacks */
  protected final Callback<Map<String, Visitor>> visitorCallback = new Callback<Map<String, Visitor>>() {
    @Override
    public void response(Map<String, Visitor> response) {
      // Updates are keyed by nick, so a map without this visitor's nick gives null and the update
      // is ignored.
      final Visitor updatedVisitor = response.get(mVisitorNick);

      // Changes are acted on only once the session is fully loaded; onSessionLoaded covers changes
      // that arrive before that.
      if (BaseVisitorActivity.this.visitor != null && updatedVisitor != null
          && chatSession.getConnectionState() == ChatConnectionState.LOADED) {
        // Read before the field is overwritten, because the transition check below compares
        // against it.
        final VisitorState previousState = visitor.getState();

        // update visitor
        BaseVisitorActivity.this.visitor = updatedVisitor;

        // A toast is shown only on a state transition, so repeated updates with the same state
        // stay silent.
        if (previousState != updatedVisitor.getState()) {
          // OFFLINE is tested first, so SERVED to OFFLINE shows only the left-chat toast, not the
          // ended-chat one too.
          if (updatedVisitor.getState() == VisitorState.OFFLINE) {
            final String text = getString(R.string.zopim_android_visitor_left_chat, mVisitorName);
            Toast.makeText(BaseVisitorActivity.this, text, Toast.LENGTH_LONG).show();
            if (shouldFinishWhenEnded()) {
              finish();
            }
          } else if (updatedVisitor.getState() != VisitorState.SERVED && previousState == VisitorState.SERVED) {
            // Reached when a SERVED visitor moves to any state other than OFFLINE.
            final String text = getString(R.string.zopim_android_visitor_ended_chat, mVisitorName);
            Toast.makeText(BaseVisitorActivity.this, text, Toast.LENGTH_LONG).show();
            if (shouldFinishWhenEnded()) {
              finish();
            }
          }
        }
      }
    }
  };

  /**
   * Method defines if activity should be closed when visitor ends chat with agents.
   *
   * @return true if activity should stop and destroyed after visitor left chat or stopped it, false to continue functioning
   */
  protected abstract boolean shouldFinishWhenEnded();

  @Override
  public void onSessionLoaded() {
    super.onSessionLoaded();

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    // Runs only when a visitor was known before loading, and compares the stale state against the
    // freshly loaded one.
    if (visitor != null) {
      // Taken from the stale copy before it is replaced by the loaded one.
      final boolean previouslyActive = visitor.getState() == VisitorState.SERVED;
      visitor = chatSession.getChatModel().getVisitorManager().getVisitor(mVisitorNick);

      // A null or OFFLINE visitor takes the left-chat branch; anyone else toasts only on leaving
      // SERVED.
      if (visitor != null && visitor.getState() != VisitorState.OFFLINE) {
        if (previouslyActive && visitor.getState() != VisitorState.SERVED) {
          final String text = getString(R.string.zopim_android_visitor_ended_chat, mVisitorName);
          Toast.makeText(this, text, Toast.LENGTH_LONG).show();
          if (shouldFinishWhenEnded()) {
            finish();
          }
        }
      } else {
        final String text = getString(R.string.zopim_android_visitor_left_chat, mVisitorName);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        // The visitor no longer exists in the model, so there is no channel to reopen and the app
        // returns to the main screen.
        if (visitor == null) {
          MainActivity.start(this);
          return;
        } else if (shouldFinishWhenEnded()) {
          finish();
        }
      }

      // Reached for every visitor still present, including one that went offline, unless finish()
      // has already been called.
      chatSession.getChatApi().listenToChat(mChannel, mVisitorNick, null, null);
    }
  }
}
