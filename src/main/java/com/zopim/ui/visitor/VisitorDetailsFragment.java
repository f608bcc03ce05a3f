/*
 * Shows one visitor's profile as an editable list and offers a save action once edits exist. The
 * list adapter is built only when the session is LOADED, the view exists and the visitor is known;
 * whichever of onCreateView, onServiceReady or a LOADED state change comes last builds it. While
 * it is built, a visitor-manager listener feeds fresh visitor data into the adapter and the
 * activity title. releaseAdapter drops that listener on pause, on view or fragment destruction,
 * and on any state other than LOADED.
 */
package com.zopim.ui.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.dto.Visitor;
import com.zopim.service.ZopimService;
import com.zopim.ui.shared.NetworkAwareActivity;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;
import app.support.Analytics;
import app.support.ImeUtils;
import app.support.IntentLauncher;
import app.support.Logger;
import app.support.LoggerFactory;

import zopim.ui.fragment.BaseFragment2;

import java.util.Map;

public class VisitorDetailsFragment extends BaseFragment2
    implements VisitorDetailsAdapter.DataChangeListener, VisitorDetailsAdapter.PathClickListener {

  private final static Logger logger = LoggerFactory.getLogger(VisitorDetailsFragment.class);
  @BindView(R.id.profileList)
  RecyclerViewWithEmptyView mRecyclerView;
  String mVisitorNick;
  private Visitor mVisitor;
  /**
   * Written in onPause and kept in instance state, then used in onServiceReady to scroll back.
   */
  int mLastVisiblePosition;
  private VisitorDetailsAdapter adapter;
  /**
   * True from a completed initAdapter until the next releaseAdapter; while it is set, initAdapter
   * does not register a second listener.
   */
  private boolean adapterReady;
  private LinearLayoutManager layoutManager;
  private Analytics analytics;

  private final Callback<Map<String, Visitor>> visitorsListener = new Callback<Map<String, Visitor>>() {
    @Override
    public void response(Map<String, Visitor> response) {
      // Updates that arrive while the session is not LOADED are ignored.
      if (controller.getConnectionState() != ChatConnectionState.LOADED) {
        return;
      }
      // The map is keyed by nickname; an absent entry for the current visitor changes nothing.
      Visitor visitor = response.get(mVisitor.getNickname());
      if (visitor != null) {
        //Sync up Title of Activity (if changed)
        if (visitor.getDisplayName() != null && !visitor.getDisplayName().equals(mVisitor.getDisplayName())) {
          ActionBar actionBar = ((VisitorActivity) getActivity()).getSupportActionBar();
          if (actionBar != null) {
            actionBar.setTitle(visitor.getDisplayName());
          }

        }
        adapter.updateVisitor(visitor);
        // Near-end check, for example with 10 items: if the last visible row is 8 or 9, the list
        // scrolls to row 9, so a user reading the bottom keeps seeing new rows; at 7 or lower the
        // position is left alone.
        final int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
        // if at the end of the list
        if (lastVisiblePos >= adapter.getItemCount() - 2) {
          // scroll to the end of the list
          try {
            mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
          } catch (IllegalArgumentException e) {
            logger.info("Attempted to scroll to invalid position [%s]", mLastVisiblePosition);
          }
        }

        // Stored after the title check so the next update compares against it, and the menu is
        // rebuilt so the save item reflects the new data.
        mVisitor = visitor;
        getActivity().invalidateOptionsMenu();
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    logger.verbose("onCreateView");
    setHasOptionsMenu(true);

    analytics = ((ZopimApp) getActivity().getApplicationContext()).getAnalytics();
    View v = inflater.inflate(R.layout.fragment_profile_tab, container, false);
    unbinder = ButterKnife.bind(this, v);

    layoutManager = new LinearLayoutManager(getActivity());
    mRecyclerView.setLayoutManager(layoutManager);
    // Covers the case where the session was ready before the view existed.
    if (controller != null && controller.getConnectionState().equals(ChatConnectionState.LOADED)) {
      initAdapter();
    }
    return v;
  }

  private void initAdapter() {
    logger.verbose("Initializing adapter");
    if (controller == null || adapterReady || mRecyclerView == null) {
      return;
    }

    if (controller.getConnectionState() != ChatConnectionState.LOADED) {
      // model is not ready. Bail, onServiceReady will kick off adapter loading.
      return;
    }

    // The nickname comes from the activity or from restored instance state; an unknown visitor
    // leaves the adapter unbuilt until a later call.
    mVisitor = controller.getChatModel().getVisitorManager().getVisitor(mVisitorNick);

    if (mVisitor == null) {
      return;
    }

    adapter = new VisitorDetailsAdapter(getActivity(), mVisitor);

    mRecyclerView.setAdapter(adapter);

    adapterReady = true;

    mRecyclerView.setInitialising(true);
    adapter.refresh();

    // visible is the same flag onVisibilityChanged later forwards, so the notice starts in the
    // current state.
    adapter.setConnectionNoticeShown(visible);

    mRecyclerView.setInitialising(false);

    // The listener is registered only once the adapter exists, since its callback writes into the
    // adapter.
    controller.getChatModel().getVisitorManager().listenToVisitors(visitorsListener);
    adapter.setDataChangeListener(this);
    adapter.setPathClickListener(this);
  }

  /**
   * Only the listener is removed and the flag cleared; the adapter stays attached until the next
   * initAdapter replaces it with a new one.
   */
  private void releaseAdapter() {
    // stop listeners to model
    adapterReady = false;
    if (controller != null) {
      controller.getChatModel().getVisitorManager().removeListener(visitorsListener);
    }
  }

  @Override
  public void onVisibilityChanged(boolean isVisible) {
    super.onVisibilityChanged(isVisible);
    if (adapter != null) {
      adapter.setConnectionNoticeShown(isVisible);
    }
  }

  @Override
  public void onPathClick(String url, String title) {
    IntentLauncher.openUrl(getActivity(), title, url);
  }

  @Override
  public void onDataChanged() {
    // invalidate menu and update it's items
    getActivity().invalidateOptionsMenu();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.visitor_profile_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (adapter == null) return;
    // if there are no pending changes,
    // remove the save button
    if (!adapter.hasPendingChanges()) {
      // With no pending edits the save item is removed; with pending edits it stays, enabled only
      // while the form validates.
      menu.removeItem(R.id.saveVisitorProfile);
    } else {
      MenuItem saveItem = menu.findItem(R.id.saveVisitorProfile);
      boolean isValid = adapter.isFormValid();
      // enable or disable save menu item depending on validation state
      saveItem.setEnabled(isValid);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    if (id == R.id.saveVisitorProfile) {
      // While the connection notice flag is set, the user gets the connection toast and nothing is
      // saved; otherwise a successful saveChanges shows a confirmation, logs the event and hides
      // the keyboard.
      if (visible) {
        NetworkAwareActivity.showConnectionToast(getActivity(), controller);
      } else {
        if (adapter != null && adapter.saveChanges(controller)) {
          Toast.makeText(getActivity(), R.string.zopim_android_profile_save_msg, Toast.LENGTH_SHORT).show();
          analytics.logEvent("save_visitor_profile");
          // hide the keyboard if the user has saved profile information
          ImeUtils.hideKeyboard(getActivity());
        }
      }
    } else {
      // Any other item, such as up, logs a cancel event only when edits were pending.
      if (adapter.hasPendingChanges()) {
        analytics.logEvent("cancel_visitor_profile");
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroyView() {
    releaseAdapter();
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    releaseAdapter();
    super.onDestroy();
  }

  @Override
  public void onPause() {
    releaseAdapter();
    mLastVisiblePosition = layoutManager.findLastVisibleItemPosition();
    if (adapter != null) {
      adapter.stopSessionTimer();
    }
    super.onPause();
  }

  @Override
  public void onServiceReady(ZopimService service, AgentSession session) {
    this.service = service;
    this.controller = session;
    if (session.getConnectionState() == ChatConnectionState.LOADED && getView() != null) {
      // Service has been connected to AND view has been created
      initAdapter();
      // The scroll is skipped when the stored position is not below the item count, for example
      // position 12 with 10 items, and a rejected position is only logged.
      if (adapter != null && mRecyclerView != null && mLastVisiblePosition < adapter.getItemCount()) {
        try {
          mRecyclerView.smoothScrollToPosition(mLastVisiblePosition);
        } catch (IllegalArgumentException e) {
          logger.info("Attempted to scroll to invalid position [%s]", mLastVisiblePosition);
        }
      }
    }
  }

  @Override
  public void onSessionStateChanged(ChatConnectionState newState) {
    // Any state other than LOADED stops listening until LOADED arrives again.
    switch (newState) {
      case LOADED:
        initAdapter();
        break;

      default:
        releaseAdapter();
        break;
    }
  }

  @Override
  public int getItemCount() {
    return 0;
  }

  void setVisitorNick(String nick) {
    mVisitorNick = nick;
  }
}
