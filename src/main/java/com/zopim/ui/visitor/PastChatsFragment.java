/*
 * Shows the past sessions of one visitor's chat, with an empty view. setChatDetails supplies the
 * channel and visitor name. onCreate reads the agent's list permission and builds the adapter and
 * the update callback. startListening runs from onCreateView, onResume, onServiceReady and a
 * LOADED state change. It does nothing until the service, adapter, list view, loaded connection
 * and the chat itself all exist; then it binds the adapter and subscribes to chat-list updates.
 * stopListening unsubscribes on pause, view or fragment teardown and any non-loaded state. Updates
 * for this channel are merged by applyChatUpdates.
 */
package com.zopim.ui.visitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.chat.session.AgentSession;
import app.chat.session.ChatConnectionState;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.ZopimApp;
import com.zopim.ZopimBaseApplication;
import com.zopim.android.R;
import com.zopim.model.Callback;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.PastSession;
import com.zopim.model.dto.Role;
import com.zopim.model.mem.ChatUpdates;
import com.zopim.service.ZopimService;
import com.zendesk.toolkit.android.uisharedcomponents.common.RecyclerViewWithEmptyView;

import zopim.ui.fragment.BaseFragment2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Fragment managing past chats with this visitor.
 */
public class PastChatsFragment extends BaseFragment2 {
  private final PastSession.Comparator sessionComparator = new PastSession.Comparator();
  @BindView(R.id.pastChatsList) RecyclerViewWithEmptyView mRecyclerView;
  /**
   * Package-private because the state bundler in this package reads and writes this field and
   * mVisitorName directly.
   */
  String mChatChannel;
  String          mVisitorName;
  /**
   * Set while subscribed, so repeated lifecycle calls do not bind and subscribe twice.
   */
  private boolean           listening;
  /**
   * Read once in onCreate. It decides whether the adapter is bound and whether updates are
   * subscribed.
   */
  private Role.Permission   permission;
  private PastChatsAdapter adapter;
  private Callback<ChatUpdates> updateCallback;
  
  private View findEmptyView(View rootView) {
    return rootView.findViewById(R.id.emptyPastChatsView);
  }
  
  private void startListening() {
    // Every precondition must hold, including that the chat for mChatChannel exists. Otherwise the
    // call is a no-op and a later lifecycle or state event retries it.
    if (controller == null ||
        adapter == null ||
        listening ||
        mRecyclerView == null ||
        controller.getConnectionState() != ChatConnectionState.LOADED ||
        controller.getChatModel().getChatsManager().getChat(mChatChannel) == null) {
      return;
    }
  
    // Removes any earlier registration of the callback before it is added again.
    stopListening();
  
    listening = true;
    mRecyclerView.setInitialising(true);
  
    // With NONE the adapter is never bound, so the list stays empty and the empty view shows.
    if (permission != Role.Permission.NONE) {
      adapter.bindChat(controller, mChatChannel, mVisitorName);
    }
  
    // Passes the fragment's current notice visibility to the adapter.
    adapter.setConnectionNoticeShown(visible);
    mRecyclerView.setInitialising(false);
  
    if (permission != Role.Permission.NONE) {
      controller.getChatModel().getChatsManager().listenToChatList(updateCallback);
    }
  }
  
  private void stopListening() {
    listening = false;
    if (controller != null) {
      controller.getChatModel().getChatsManager().removeListener(updateCallback);
    }
  }
  
  /**
   * Integrate updates from this chat into the UI.
   *
   * @param updatedChat the chat to display
   */
  private void applyChatUpdates(Chat updatedChat) {
    // Sessions are applied in comparator order. Known ones are rebound in place, and new ones are
    // added only if they have log entries and a timestamp and the role lets them be listed (the
    // adapter's load applies the same rule).
    Collection<PastSession> updates = updatedChat.getPastSessions();
    List<PastSession>   sortedSessions = new ArrayList<>(updates);
    Collections.sort(sortedSessions, sessionComparator);
    // This is the adapter's live item list, so contains checks what is currently displayed.
    List<PastSession> current = adapter.getSection(1).getItems();
    
    for (int i = 0; i < sortedSessions.size(); i++) {
      PastSession pastSession = sortedSessions.get(i);
      if (current.contains(pastSession)) {
        // Passing the same object as both arguments stores the updated instance in place of the
        // equal old one and refreshes that row.
        adapter.replaceSession(pastSession, pastSession);
      } else {
        if (pastSession.getChatLog().size() > 0 &&
            pastSession.getTimestamp() != null &&
            (permission == Role.Permission.ALL || pastSession.wasServedByMe() ||
             permission == Role.Permission.DEPARTMENT && pastSession.wasInMyDepartments())) {
          adapter.addItem(1, pastSession);
        }
      }
    }
  }
  
  @Override public void onServiceReady(ZopimService service, AgentSession controller) {
    this.service = service;
    this.controller = controller;
    // If the connection is not yet loaded, startListening waits for onSessionStateChanged to
    // report LOADED.
    if (controller.getConnectionState() == ChatConnectionState.LOADED) {
      startListening();
    }
  }
  
  @Override public void onSessionStateChanged(ChatConnectionState state) {
    switch (state) {
      case LOADED:
        startListening();
        break;
      // Any state other than LOADED unsubscribes, so no updates are applied while disconnected.
      default:
        stopListening();
        break;
    }
  }
  
  @Override public void onVisibilityChanged(boolean notificationVisible) {
    super.onVisibilityChanged(notificationVisible);
    if (adapter != null) {
      adapter.setConnectionNoticeShown(notificationVisible);
    }
  }
  
  @Override public int getItemCount() {
    // Zero until onCreate has built the adapter.
    return adapter != null ?
        adapter.getTotalCount() :
        0;
  }
  
  /**
   * Must be called before startListening can find the chat. The values also survive recreation
   * through the state bundler.
   */
  public void setChatDetails(String chatChannel, String visitorName) {
    this.mChatChannel = chatChannel;
    this.mVisitorName = visitorName;
  }
  
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    ZopimBaseApplication zopimApp = (ZopimApp) getActivity().getApplicationContext();
    permission = zopimApp.getChatModel().getProfileManager().getProfile().getRole()
      .canListPastChats();
    adapter = new PastChatsAdapter(getActivity(),
      zopimApp.getAnalytics());
  
    updateCallback = new Callback<ChatUpdates>() {
      @Override public void response(ChatUpdates payload) {
        // Updates arriving after stopListening, or while not loaded, are ignored. Only the first
        // update for this channel that has a new state is applied, and the loop stops there.
        if (listening && controller.getConnectionState() == ChatConnectionState.LOADED) {
          for (ListUpdate<Chat, String> listUpdate : payload.getUpdates()) {
            Chat chat = listUpdate.getObject();
            if (listUpdate.getNewState() != null &&
                chat.getChannel().equals(mChatChannel)) {
              applyChatUpdates(chat);
              break;
            }
          }
        }
      }
    };
  }
  
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_past_chats_tab, container, false);
    unbinder = ButterKnife.bind(this, view);
    // The empty view shows whenever the adapter has no rows.
    mRecyclerView.setEmptyView(findEmptyView(view));
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRecyclerView.setAdapter(adapter);
    // Started here because startListening needs mRecyclerView, which exists only after binding.
    startListening();
    return view;
  }
  
  @Override public void onDestroy() {
    stopListening();
    super.onDestroy();
  }
  
  @Override public void onDestroyView() {
    stopListening();
    super.onDestroyView();
  }
  
  @Override public void onPause() {
    // Unsubscribes while paused. onResume subscribes again if the preconditions hold.
    stopListening();
    super.onPause();
  }
  
  @Override public void onResume() {
    super.onResume();
    startListening();
  }
}
