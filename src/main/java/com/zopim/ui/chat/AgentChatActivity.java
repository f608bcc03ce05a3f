/*
 * Host activity for an agent-to-agent chat that forwards everything to the ChatFragment in its
 * layout. The agent id, channel and name fields are passed to setAgent on creation and again on
 * each new intent. The session is handed over once the service connects, and only then does
 * ChatFragment actually start the chat. Connection state changes and the ongoing notification's
 * visibility are relayed to the fragment as well.
 */
package com.zopim.ui.chat;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import app.chat.session.ChatConnectionState;

import butterknife.ButterKnife;

import com.zopim.android.R;
import com.zopim.service.ZopimService;
import com.zopim.ui.main.MainActivity;
import com.zopim.ui.shared.BoundZopActivity;

/**
 * Chat between this agent and another agent. Opened from the team list and the chats list with
 * "chat.id", and from notifications with "agent.id"; "displayname.key" names the other agent. The
 * chat itself is shown by ChatFragment, which uses AgentChatPresenter when hosted here.
 */
public class AgentChatActivity extends BoundZopActivity {

    private ChatFragment chatFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the keyboard stays hidden when the chat opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.chatFragment);
        // chatSession is handed over here only when it is already known; otherwise
        // onZopimServiceReady supplies it.
        if (chatSession != null) {
            chatFragment.setAgentSession(chatSession);
        }
        // mVisitorName is passed as the other agent's name.
        chatFragment.setAgent(mAgentId, mChannel, mVisitorName);
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        // setAgent restarts the chat only when it has not started, so initChat is also called to
        // switch a running chat to the new target.
        chatFragment.setAgent(mAgentId, mChannel, mVisitorName);
        chatFragment.initChat();
    }

    @Override
    protected void onZopimServiceReady(ZopimService zopimService) {
        this.chatSession = zopimService.getChat();
        if (mChannel != null) {
            // Clears a pending message notification for this chat, which is now on screen.
            zopimService.clearMessageNotification(mChannel);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        chatFragment.onServiceConnected(zopimService, chatSession);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation goes to MainActivity rather than back through the stack.
        if (item.getItemId() == android.R.id.home) {
            MainActivity.start(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStateChanged(ChatConnectionState state) {
        super.onStateChanged(state);
        if (chatFragment != null) {
            chatFragment.onConnectionStateChanged(state);
        }
    }

    @Override
    protected void updateOngoingNotification(boolean isVisible) {
        super.updateOngoingNotification(isVisible);
        // Guarded by a lookup, so chatFragment is only used while the layout holds the fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.chatFragment) != null) {
            chatFragment.setConnectionNotificationVisible(isVisible);
        }
    }
}
