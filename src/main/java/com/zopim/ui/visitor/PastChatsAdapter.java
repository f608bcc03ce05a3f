/*
 * Lists the past sessions of one chat in a single section keyed 1, sorted by the session
 * comparator. bindChat looks up the chat by channel, and loadSessions keeps only the sessions the
 * agent's role may list. Each bound row shows either the agents or a missed label, a yearless
 * date, a thumbs rating and a spoken description. A tap opens PastChatActivity for that session
 * and logs a "past_chat" event. replaceSession swaps one session in place for an updated instance.
 */
package com.zopim.ui.visitor;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.Analytics;

import app.chat.session.AgentSession;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zopim.android.R;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.PastSession;
import com.zopim.model.dto.Role;
import com.zopim.ui.pastchat.PastChatActivity;

import zopim.ui.sections.BaseListAdapter;
import zopim.ui.sections.ListSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class PastChatsAdapter extends BaseListAdapter<RecyclerView.ViewHolder, PastSession, Integer> {
  private final Analytics eventTracker;
  private Chat   chat;
  private String displayName;
  
  PastChatsAdapter(Context context, Analytics eventTracker) {
    super(context, Collections.singletonList(1), new PastSession.Comparator());
    this.eventTracker = eventTracker;
  }
  
  @Override public RecyclerView.ViewHolder onCreateItemViewHolder(
    ViewGroup container) {
    View root = inflater.inflate(R.layout.past_chat_list_item_view, container, false);
    return new ChatItemViewHolder(root);
  }
  
  @Override public RecyclerView.ViewHolder onCreateSectionHolder(
    ViewGroup container) {
    return null;
  }
  
  private void loadSessions(AgentSession agentSession) {
    clearItems();
    
    // An unknown channel leaves chat null, and a chat without past sessions adds nothing. In both
    // cases the list is still cleared and redrawn.
    if (chat != null &&
      chat.getPastSessions()
          .size() >
      0) {
      Role.Permission permission = agentSession.getChatModel()
        .getProfileManager()
        .getProfile()
        .getRole()
        .canListPastChats();
      List<PastSession> sessions = new ArrayList<>();
      switch (permission) {
        // Any permission without its own case falls through to NONE and lists nothing.
        default:
        case NONE:
          break;
        // A session qualifies if it belonged to one of the agent's departments, or if the agent
        // served it.
        case DEPARTMENT:
          for (PastSession ps : chat.getPastSessions()) {
            if (ps.wasInMyDepartments() ||
              ps.wasServedByMe()) {
              sessions.add(ps);
            }
          }
          break;
        case OWN:
          for (PastSession ps : chat.getPastSessions()) {
            if (ps.wasServedByMe()) {
              sessions.add(ps);
            }
          }
          break;
        case ALL:
          sessions.addAll(chat.getPastSessions());
          break;
      }
      // The filtered list is sorted with the same comparator the adapter was built with.
      Collections.sort(sessions, new PastSession.Comparator());
      addItems(1, sessions);
    }
    // Runs even when nothing was added, so a cleared list is redrawn empty.
    notifyDataSetChanged();
  }
  
  // Update an item view's description
  private void updateItemDescription(RecyclerView.ViewHolder holder, PastSession pastSession, String date) {
    // A session with no agents counts as missed. Four formats cover missed or served, each with or
    // without a rating. The date argument is the text shown in the row, which may be "".
    if (pastSession.getAgents() == null ||
      pastSession.getAgents().length() == 0) {
      if (pastSession.getFinalRating() == null) {
        holder.itemView.setContentDescription(
          String.format(context.getString(R.string.zopim_android_past_chat_missed),
            date,
            pastSession.getLastMessage()));
      } else {
        holder.itemView.setContentDescription(String.format(
          context.getString(R.string.zopim_android_past_chat_missed_with_rating), date, pastSession
            .getFinalRating()
            .toString(), pastSession.getLastMessage()));
      }
    } else {
      if (pastSession.getFinalRating() == null) {
        holder.itemView.setContentDescription(
          String.format(context.getString(R.string.zopim_android_past_chat), pastSession
            .getAgents(), date, pastSession.getLastMessage()));
      } else {
        holder.itemView.setContentDescription(String.format(
          context.getString(R.string.zopim_android_past_chat_with_rating), pastSession
            .getAgents(), date, pastSession.getFinalRating()
            .toString(), pastSession.getLastMessage()));
      }
    }
    
  }
  
  public void bindChat(AgentSession agentSession, String channel, String visitorDisplayName) {
    // The lookup can return null, which loadSessions treats as having no sessions.
    chat = agentSession.getChatModel().getChatsManager().getChat(channel);
    this.displayName = visitorDisplayName;
    setInitialising(false);
    loadSessions(agentSession);
  }
  
  /**
   * replace is found by equals and overwritten with with. It must be present, or indexOf gives -1
   * and set throws.
   */
  void replaceSession(PastSession replace, PastSession with) {
    ListSection<PastSession, Integer> section = getSection(1);
    int pos = section.getItems()
      .indexOf(replace);
    section.getItems()
      .set(pos, with);
    notifyItemChanged(pos);
  }
  
  @Override
  public void onBindItemView(RecyclerView.ViewHolder holder, int sectionIndex, int positionInSection) {
    if (!(holder instanceof ChatItemViewHolder)) {
      return;
    }
    ChatItemViewHolder vh      = (ChatItemViewHolder) holder;
    PastSession        session = getSection(1).getItems().get(positionInSection);
    vh.session = session;
    // No agents means nobody served the session, so the missed label takes the agent name's place.
    if (session.getAgents() == null || session.getAgents().length() == 0) {
      vh.mMissed.setVisibility(View.VISIBLE);
      vh.mAgentName.setVisibility(View.GONE);
    } else {
      vh.mMissed.setVisibility(View.GONE);
      vh.mAgentName.setVisibility(View.VISIBLE);
      vh.mAgentName.setText(session.getAgents());
    }
    vh.mLastMessage.setText(session.getLastMessage());
    if (session.getTimestamp() == null) {
      vh.mDate.setText("");
    } else {
      
      Date   date  = new Date(session.getTimestamp());
      // Shows the day and month without the year, in the device locale.
      String fDate = DateUtils.formatDateTime(context, date.getTime(),
        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
      vh.mDate.setText(fDate);
    }
    if (session.getFinalRating() == null) {
      vh.mRating.setVisibility(View.GONE);
    } else {
      // GOOD shows thumbs up. Any other non-null rating shows thumbs down.
      if (session.getFinalRating() == LogEntry.Rating.GOOD) {
        vh.mRating.setVisibility(View.VISIBLE);
        vh.mRating.setImageResource(R.drawable.icon_thumbsup_small);
      } else {
        vh.mRating.setVisibility(View.VISIBLE);
        vh.mRating.setImageResource(R.drawable.icon_thumbsdown_small);
      }
    }
    
    // Reads the date back from the view, so the description uses exactly the text displayed, or ""
    // when there is no timestamp.
    updateItemDescription(holder, session, vh.mDate.getText().toString());
  }
  
  class ChatItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.agentName) TextView mAgentName;
    @BindView(R.id.date) TextView mDate;
    @BindView(R.id.lastMessage) TextView mLastMessage;
    @BindView(R.id.rating) ImageView mRating;
    @BindView(R.id.missed) TextView mMissed;
    private PastSession session;
    
    ChatItemViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
    }
    
    @Override public void onClick(View v) {
      // Passes the chat's channel, the session id, the visitor nick and the display name under the
      // keys PastChatActivity is started with.
      Intent intent = new Intent(context, PastChatActivity.class);
      intent.putExtra("chat.id", chat.getChannel());
      intent.putExtra("session.id", session.getId());
      intent.putExtra("visitor.key", chat.getVisitorNick());
      intent.putExtra("displayname.key", displayName);
      context.startActivity(intent);
      eventTracker.logEvent("past_chat");
    }
  }
}
