/*
 * Packs a past chat's identifiers into an intent and opens this screen for a result. A copy of
 * those extras becomes a PastChatFragment's arguments. When the service connects, a fragment
 * already registered under FRAGMENT_TAG receives the service and its chat.
 */
package com.zopim.ui.pastchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zopim.android.R;
import com.zopim.service.ZopimService;

import base.ContainerActivity;

/**
 * Shows one past chat. Opened from the chat history (for a result: the chat was deleted or marked
 * unread) or from a visitor's past sessions.
 */
public class PastChatActivity extends ContainerActivity {

    /**
     * The extras are copied into the fragment's arguments, so these keys also name its argument
     * entries; EXTRA_CHAT_ID carries the channel value.
     */
    static final String EXTRA_CHAT_ID = "chat.id";
    static final String EXTRA_SESSION_ID = "session.id";
    static final String EXTRA_VISITOR_KEY = "visitor.key";
    static final String EXTRA_DISPLAY_NAME = "displayname.key";
    /**
     * Id of the chat-history entry; set only when opened from the chat history.
     */
    static final String EXTRA_CHAT_HISTORY_ID = "chat.history.id";

    /**
     * Opens a chat-history entry; the result (RESULT_OK, "chat.id" = chatHistoryId,
     * "chat.history.action" = DELETE or UNREAD) comes back under requestCode.
     */
    public static void launch(Activity activity, int requestCode, String channel, String sessionId,
                              String visitorKey, String visitorName, String chatHistoryId) {
        // A null activity makes the launch a no-op: nothing starts and no result arrives.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PastChatActivity.class);
        intent.putExtra(EXTRA_CHAT_ID, channel);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_VISITOR_KEY, visitorKey);
        intent.putExtra(EXTRA_DISPLAY_NAME, visitorName);
        intent.putExtra(EXTRA_CHAT_HISTORY_ID, chatHistoryId);
        activity.startActivityForResult(intent, requestCode);
    }

    private PastChatFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if no fragment is registered under FRAGMENT_TAG when this runs; onServiceConnected
        // then does nothing.
        fragment = (PastChatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    @Override
    public Fragment createContentFragment() {
        PastChatFragment pastChatFragment = new PastChatFragment();
        // Copies the extras so the fragment's arguments are not the intent's bundle; with no
        // extras the fragment gets an empty bundle.
        pastChatFragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        return pastChatFragment;
    }

    @Override
    public String getScreenTitle() {
        String name = getIntent().getStringExtra(EXTRA_DISPLAY_NAME);
        // Falls back to the history menu label when no display name was passed, e.g. a launch with
        // visitorName null.
        return name != null ? name : getString(R.string.zopim_android_menu_history);
    }

    @Override
    protected void onServiceConnected(ZopimService service) {
        if (fragment != null) {
            fragment.onServiceReady(service, service.getChat());
        }
    }
}
