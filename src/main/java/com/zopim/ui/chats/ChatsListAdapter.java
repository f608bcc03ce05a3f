/*
 * Puts the served chats into one section of BaseListAdapter, with headers hidden and
 * Chat.Comparator giving the order. Each row is bound to a name, avatar, last visitor message,
 * tags and an accessibility description. setSession must be called before any binding, because it
 * stores the session and chat model that onBindItemView and the click listener read, and it
 * reloads the section. ChatsFragment then keeps the section current through addChat, updateChat
 * and removeChat. Tapping a row opens AgentChatActivity for agent chats or ChatActivity for
 * visitor chats, unless connectionNoticeShown is set.
 */
package com.zopim.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.zopim.android.R;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.chat.AgentChatActivity;
import com.zopim.ui.chat.ChatActivity;
import com.zopim.ui.shared.views.TagLayout;

import app.imagecache.RoundedTransforms;

import app.chat.session.AgentSession;

import app.support.Analytics;

import imageloader.BitmapTransformation;

import zopim.ui.sections.BaseListAdapter;
import zopim.ui.sections.ListSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChatsListAdapter extends BaseListAdapter<RecyclerView.ViewHolder, Chat, Integer> {

    /**
     * Holds one row's views. Its single click listener serves both the row and the name view, and
     * it is rebound to the row's chat on every bind.
     */
    class ChatItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        TextView mName;

        @BindView(R.id.msg)
        TextView mMsg;

        @BindView(R.id.avatar)
        ImageView mAvatar;

        @BindView(R.id.tags)
        TagLayout mTags;

        @BindView(R.id.borderBottom)
        View mBottomBorder;

        final ChatItemClickListener clickListener;

        ChatItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            clickListener = new ChatItemClickListener();
            view.setOnClickListener(clickListener);
            mName.setOnClickListener(clickListener);
        }
    }

    private class ChatItemClickListener implements View.OnClickListener {

        private Visitor visitor;
        private Agent agent;
        private Chat chat;

        /**
         * Looks up the agent or visitor at bind time. onClick uses these cached objects and does
         * nothing when the lookup returned null.
         */
        public void bind(Chat chat) {
            this.chat = chat;
            if (chat.isAgentChat()) {
                this.agent = chatSession.getChatModel().getAgentsManager().getAgent(chat.getAgentId());
            } else {
                this.visitor = chatModel.getVisitorManager().getVisitor(chat.getVisitorNick());
            }
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while connectionNoticeShown is set.
            if (connectionNoticeShown) {
                return;
            }

            // Logged for every tap that passes the notice check, even if the agent or visitor
            // later turns out to be missing.
            analytics.logEvent("chat_tap");

            if (chat.isAgentChat()) {
                if (agent == null) {
                    return;
                }

                // Both activities get the chat channel under chat.id. Visitor chats also pass the
                // visitor's nickname.
                Intent chatIntent = new Intent(context, AgentChatActivity.class);
                chatIntent.putExtra("chat.id", chat.getChannel());
                chatIntent.putExtra("displayname.key", agent.getDisplayName());
                context.startActivity(chatIntent);
            } else {
                if (visitor == null) {
                    return;
                }

                Intent chatIntent = new Intent(context, ChatActivity.class);
                chatIntent.putExtra("chat.id", chat.getChannel());
                chatIntent.putExtra("visitor.key", visitor.getNickname());
                chatIntent.putExtra("displayname.key", visitor.getDisplayName());
                context.startActivity(chatIntent);
            }
        }
    }

    /**
     * Key of the only section, used by every add, remove and lookup.
     */
    private static final Integer CHAT_SECTION = 1;

    private final BitmapTransformation avatarTransform;
    private final Analytics analytics;

    private AgentSession chatSession;
    private ChatModel chatModel;
    /**
     * Agent ids in first-seen order. An id's position sets the drawable level of its placeholder
     * avatar.
     */
    private List<String> colorKeys;

    ChatsListAdapter(Context context, Analytics analytics) {
        super(context, Collections.singletonList(CHAT_SECTION), new Chat.Comparator());

        this.analytics = analytics;

        int diameter = (int) context.getResources().getDimension(R.dimen.avatar_size);
        // The first argument is half the avatar dimension in pixels, so for example 48 px gives
        // 24.
        this.avatarTransform = RoundedTransforms.create(diameter / 2, ContextCompat.getColor(context,
                R.color.zop_mat_grey_300), 0);

        setHeadersShown(false);
    }

    /**
     * Gives each agent id a stable index for this adapter's lifetime. New ids are appended, and
     * the index wraps with % 7. The first id gets 0, the seventh gets 6, and the eighth gets 7 % 7
     * = 0 again.
     */
    private int colorIndexFor(String agentId) {
        if (colorKeys == null) {
            colorKeys = new ArrayList();
        }

        int index = colorKeys.indexOf(agentId);
        if (index == -1) {
            index = colorKeys.size();
            colorKeys.add(index, agentId);
        }

        return index % 7;
    }

    private void reloadChats() {
        // reload runs before the served chats are added through addItems, and then the whole list
        // is redrawn.
        reload();
        List<Chat> addChatList = new ArrayList<>();
        for (Chat chat : chatModel.getChatsManager().getChatsList()) {
            if (chatSession.getChatModel().isServedByMe(chat)) {
                addChatList.add(chat);
            }

        }
        addItems(CHAT_SECTION, addChatList);
        notifyDataSetChanged();
    }

    private void updateContentDescription(RecyclerView.ViewHolder holder, String displayName, String msg) {
        // A null or empty message uses the no-message summary, so the description never holds an
        // empty message.
        if (msg == null || msg.isEmpty()) {
            holder.itemView.setContentDescription(context
                    .getString(R.string.zopim_android_chats_list_chat_summary_no_message, displayName));
        } else {
            holder.itemView.setContentDescription(context
                    .getString(R.string.zopim_android_chats_list_chat_summary, displayName, msg));
        }
    }

    void addChat(Chat chat) {
        addItem(CHAT_SECTION, chat);
    }

    public void setSession(final AgentSession session) {
        this.chatSession = session;
        this.chatModel = session.getChatModel();
        reloadChats();
    }

    void removeChat(Chat chat) {
        removeItem(CHAT_SECTION, chat);
    }

    /**
     * Replaces a matching chat in place without re-sorting. A chat not in the section yet is added
     * in its sorted place.
     */
    void updateChat(Chat chat) {
        // indexOf finds the listed chat through Chat.equals. The index within the section is
        // passed straight to notifyItemChanged as the position.
        ListSection<Chat, Integer> section = getSection(CHAT_SECTION);
        int index = section.getItems().indexOf(chat);
        if (index > -1) {
            section.getItems().set(index, chat);
            notifyItemChanged(index);
        } else {
            addChat(chat);
        }
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder holder, int section, int index) {
        // Holder types other than chat rows are ignored.
        if (!(holder instanceof ChatItemViewHolder)) {
            return;
        }

        ChatItemViewHolder chatItemViewHolder = (ChatItemViewHolder) holder;
        // index is the position within the single section.
        Chat chat = getSection(CHAT_SECTION).getItems().get(index);
        // The dash is shown when the agent or visitor cannot be found.
        String displayName = "-";
        String avatarUrl = null;

        if (chat.isAgentChat()) {
            Agent agent = chatSession.getChatModel().getAgentsManager()
                    .getAgent(chat.getAgentId());
            if (agent != null) {
                displayName = agent.getDisplayName();
                avatarUrl = agent.getAvatarUrl();
            }
        } else {
            Visitor visitor = chatModel.getVisitorManager()
                    .getVisitor(chat.getVisitorNick());
            if (visitor != null) {
                displayName = visitor.getDisplayName();
                avatarUrl = visitor.getAvatarUrl();
            }
        }

        // Rebinding here stops a recycled holder from opening the chat it showed before.
        chatItemViewHolder.clickListener.bind(chat);

        int placeholderResId = R.drawable.default_visitor_avatar;
        // With a URL, Picasso loads the rounded avatar and shows the visitor placeholder while it
        // loads. Without a URL, any pending Picasso request for this view is cancelled, so a
        // recycled row's earlier load cannot overwrite the placeholder.
        if (avatarUrl != null && !avatarUrl.isEmpty()) {
            Picasso.get()
                    .load(avatarUrl)
                    .resizeDimen(R.dimen.avatar_size, R.dimen.avatar_size)
                    .placeholder(placeholderResId)
                    .transform(avatarTransform)
                    .into(chatItemViewHolder.mAvatar);
        } else {
            final int defaultResId = chat.isAgentChat() ? R.drawable.agent_avatar_placeholder : placeholderResId;
            Picasso.get().cancelRequest(chatItemViewHolder.mAvatar);
            chatItemViewHolder.mAvatar.setImageDrawable(ContextCompat.getDrawable(context, defaultResId));
            // The level chooses the placeholder variant. Agent chats use colorIndexFor, so the
            // second distinct agent gets level 1, and visitor chats always get level 0.
            chatItemViewHolder.mAvatar.getDrawable().setLevel(chat.isAgentChat() ? colorIndexFor(chat.getAgentId()) : 0);
        }

        chatItemViewHolder.mName.setText(displayName);

        if (chat.getLastVisitorMsg() != null) {
            // Newlines are removed so the preview stays on one line; for example "hi\nthere" shows
            // as "hithere".
            chatItemViewHolder.mMsg.setText(chat.getLastVisitorMsg().replace("\n", ""));
        } else {
            chatItemViewHolder.mMsg.setText(context.getString(R.string.zopim_android_chats_no_messages));
        }

        // The last row hides its bottom border and the others show it. Both branches set
        // visibility because holders are recycled.
        if (index == getSection(CHAT_SECTION).getItems().size() - 1) {
            chatItemViewHolder.mBottomBorder.setVisibility(View.GONE);
        } else {
            chatItemViewHolder.mBottomBorder.setVisibility(View.VISIBLE);
        }

        // Add tags
        Visitor visitor = chatSession.getChatModel().getVisitorManager().getVisitor(chat);
        // Skills come from the visitor looked up for this chat, so a missing visitor means no
        // skill tags.
        Map<Long, String> skills = visitor == null ? null : visitor.getSkills();
        boolean hasDepartment = chat.getDepartmentName() != null;
        boolean hasTags = chat.getTags() != null && chat.getTags().size() > 0;
        // A non-null but empty skills map still counts here, so the tag layout is shown even when
        // it adds no skill tags.
        boolean hasSkills = skills != null;

        // Only add the flex box layout if there is something to show
        if (!hasDepartment && !hasTags && !hasSkills) {
            chatItemViewHolder.mTags.setVisibility(View.GONE);
        } else {
            // Tags left from a recycled row are removed first. New tags are added in the order
            // department, then skills, then generic tags.
            chatItemViewHolder.mTags.removeAllViews();
            chatItemViewHolder.mTags.setVisibility(View.VISIBLE);

            if (hasDepartment) {
                // Add department tag
                final View tagLayout = inflater.inflate(R.layout.tag_view, null, false);
                final TextView tagView = tagLayout.findViewById(R.id.tag);
                tagView.setBackgroundResource(R.drawable.department_background);
                tagView.setTextColor(ContextCompat.getColor(context, R.color.zop_white));
                tagView.setText(chat.getDepartmentName());
                chatItemViewHolder.mTags.addView(tagLayout);
            }
            if (hasSkills) {
                // Add skill tags
                for (String skill : skills.values()) {
                    final View tagLayout = inflater.inflate(R.layout.tag_view, null, false);
                    final TextView tagView = tagLayout.findViewById(R.id.tag);
                    tagView.setBackgroundResource(R.drawable.skill_background);
                    tagView.setTextColor(ContextCompat.getColor(context, R.color.zop_white));
                    tagView.setText(skill);
                    chatItemViewHolder.mTags.addView(tagLayout);
                }
            }
            if (hasTags) {
                // Add generic tags
                for (String tag : chat.getTags()) {
                    final View tagLayout = inflater.inflate(R.layout.tag_view, null, false);
                    final TextView tagView = tagLayout.findViewById(R.id.tag);
                    // Generic tags keep the background and text colour of the tag_view layout.
                    tagView.setText(tag);
                    chatItemViewHolder.mTags.addView(tagLayout);
                }
            }
        }

        // Uses the raw last message, with its newlines still in it.
        updateContentDescription(chatItemViewHolder, displayName, chat.getLastVisitorMsg());
    }

    @Override
    public RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent) {
        // Headers are hidden in the constructor, so no section holder is made.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        // Each row gets its own ChatItemViewHolder and its own click listener.
        View view = inflater.inflate(R.layout.chat_list_item_view, parent, false);
        return new ChatItemViewHolder(view);
    }
}
