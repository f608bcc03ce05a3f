/*
 * Feeds a RecyclerView with one chat transcript, kept as a single sorted section of LogEntry rows
 * in the BaseListAdapter base class. getItemViewType turns each entry's type into a view type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder dispatches on the
 * entry's own type to a bind method, then sets an accessibility description. setChatSession must
 * run before rows are bound, because it supplies the chat model, the user's own nickname and the
 * translation state that binding reads. State shared across binds includes the last-read timestamp
 * for read icons, per-entry translation toggles and a nickname list used for avatar tints.
 */
package com.zopim.ui.chat;

import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.session.AgentSession;
import app.chat.session.TranslationServiceImpl.ChatTranslationState;
import app.chat.session.TranslationServiceImpl.TranslationStatus;
import app.support.AppUtils;
import app.support.IntentLauncher;
import app.support.Logger;
import app.support.LoggerFactory;
import app.support.StringUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import chat.LanguageUtils;
import chat.pastchat.PastChatState;

import com.google.common.base.Joiner;
import com.squareup.picasso.Picasso;
import com.zopim.android.R;
import com.zopim.model.ChatModel;
import com.zopim.model.dto.Agent;
import com.zopim.model.dto.Attachment;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.dto.LogEntry.Rating;
import com.zopim.model.dto.LogEntry.Type;
import com.zopim.model.dto.Visitor;
import com.zopim.ui.shared.views.TagLayout;

import imageloader.BitmapTransformation;

import app.imagecache.RoundedTransforms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatLogAdapter extends zopim.ui.sections.BaseListAdapter<RecyclerView.ViewHolder, LogEntry, Integer> {

    private static final Logger log = LoggerFactory.getLogger(ChatLogAdapter.class);

    /**
     * This is the only section key. Every entry is added, looked up and removed under it, and the
     * constructor registers it as the sole group.
     */
    public static final Integer defaultGroup = 1;

    /**
     * Set by setChatSession and used to resend failed messages and to read translation state.
     * Until then it is null, so isTranslating and resends would throw a NullPointerException.
     */
    private AgentSession chatSession;

    /**
     * Taken from the session in setChatSession. It supplies agents, visitors, settings and the
     * signed-in profile for avatars and the self nickname.
     */
    private ChatModel chatModel;

    /**
     * Per-chat data read by this adapter: channel id, agent or visitor identity, session rating
     * and the initial last-read time.
     */
    private final PastChatState sessionInfo;

    /**
     * Built lazily by getRoundedTransform and then reused for every attachment image.
     */
    private BitmapTransformation roundedTransform;

    private final BitmapTransformation avatarTransform;

    /**
     * Entries whose timestamp is strictly below this value show the read icon. It starts at 0 when
     * the session has no last-read time, so no entry shows the read icon until setLastReadTime is
     * called.
     */
    private Long readTimestamp;

    /**
     * "agent:" plus the signed-in profile id. Entries with this nickname are the user's own, so
     * they keep the agent layouts and use the agent-side translation button.
     */
    private String selfNickname;

    /**
     * Distinct nicknames in first-seen order. A nickname's position picks its placeholder tint in
     * nicknameColorIndex. The list is created on first use.
     */
    private List<String> nicknames;

    /**
     * Keyed by entry id. The presence of a key means the user flipped that message away from its
     * default text; the stored Boolean is never read, only tested for null.
     */
    private Map<Long, Boolean> translationShown;

    /**
     * Target language passed when a failed message is resent during translation; set through
     * setTranslationLanguage.
     */
    private String translationLanguage;

    /**
     * Tints the send spinner and the image-load spinner.
     */
    private final int accentColor;

    public ChatLogAdapter(final Context context, PastChatState chatSessionInfo) {
        // Registers defaultGroup as the only section and gives LogEntry.Comparator to the base
        // class for ordering.
        super(context, Collections.singletonList(defaultGroup), new LogEntry.Comparator());
        // Half the avatar dimension, passed through dpToPx, becomes the radius of the transform
        // applied to every loaded avatar, with grey as its colour.
        int avatarSize = (int) context.getResources().getDimension(R.dimen.avatar_size);
        this.avatarTransform = RoundedTransforms.create(AppUtils.dpToPx(context, avatarSize / 2),
                ContextCompat.getColor(context, R.color.zop_mat_grey_300), 0);
        this.accentColor = ContextCompat.getColor(context, R.color.zop_orange);
        this.sessionInfo = chatSessionInfo;
        this.translationShown = new HashMap<>();
        // Section headers are hidden, because the log uses a single section.
        setHeadersShown(false);
        readTimestamp = chatSessionInfo.getLastReadTime() == null ? 0 : chatSessionInfo.getLastReadTime();
    }

    /**
     * Turns a nickname into an agent id for the AgentsManager lookup. "agent:42" gives "42", a
     * nickname without the prefix is returned unchanged, and null or empty gives "". replaceFirst
     * removes only the first occurrence.
     */
    private String stripAgentPrefix(String nickname) {
        if (nickname == null || nickname.isEmpty()) {
            return "";
        } else {
            if (nickname.startsWith("agent:")) {
                return nickname.replaceFirst("agent:", "");
            } else {
                return nickname;
            }
        }
    }

    /**
     * Gives each distinct nickname a stable bucket from 0 to 6. A new nickname is appended, and
     * its list position modulo 7 is returned. For example, the ninth distinct nickname has index 8
     * and gets 1, sharing that bucket with the second. A null nickname is stored and counted like
     * any other.
     */
    private int nicknameColorIndex(LogEntry logEntry) {
        int count = 7;
        if (nicknames == null) {
            nicknames = new ArrayList<>();
        }
        int index = nicknames.indexOf(logEntry.getNickname());
        if (index == -1) {
            index = nicknames.size();
            nicknames.add(index, logEntry.getNickname());
        }
        return index % count;
    }

    /**
     * Appends quick-reply options as lines below the message. For message "Pick one" and options
     * {"A","B"} the result is "Pick one\n[option] A\n[option] B". A null message counts as empty,
     * and null or empty options return the message alone.
     */
    private String formatMessageWithOptions(String message, String[] options) {
        StringBuilder formatted = new StringBuilder((message == null ? "" : message));
        if (options == null || options.length == 0) {
            return formatted.toString();
        } else {
            return formatted.append("\n").append("[option] ").append(Joiner.on("\n[option] ").join(options)).toString();
        }
    }

    /**
     * Wraps each tag in parentheses with no separator, so {"vip","new"} becomes "(vip)(new)". Null
     * or empty input gives "".
     */
    private String formatTagList(String[] tags) {
        if (tags == null || tags.length == 0) {
            return "";
        }
        StringBuilder tagString = new StringBuilder();
        for (String tag : tags) {
            tagString.append("(").append(tag).append(")");
        }
        return tagString.toString();
    }

    /**
     * Creates the attachment image transform on the first image bind and caches it. The radius
     * comes from the rounded-corner dimension via dpToPx, and the colour is grey.
     */
    private BitmapTransformation getRoundedTransform() {
        if (roundedTransform == null) {
            int radius = (int) context.getResources().getDimension(R.dimen.rounded_corner_radius);
            roundedTransform = RoundedTransforms.create(AppUtils.dpToPx(context, radius),
                    ContextCompat.getColor(context, R.color.zop_mat_grey_400), 0);
        }
        return roundedTransform;
    }

    /**
     * Underlines the whole text for the translation toggle labels. An empty string gives an empty
     * span.
     */
    private SpannableString underline(String text) {
        SpannableString spanString = new SpannableString(text);
        spanString.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        return spanString;
    }

    /**
     * Clears every entry, so the log has to be refilled after a session change. The self nickname
     * is set only when sessionInfo is present, and setting it needs the chatModel assigned by
     * setChatSession.
     */
    private void updateSelfNickname() {
        clearItems();
        if (sessionInfo != null) {
            this.selfNickname = "agent:" + chatModel.getProfileManager().getProfile().getId();
        }
    }

    /**
     * Returns false when no translated text exists. Otherwise, the presence of the entry id in
     * translationShown inverts the per-type default below, so each tap on the toggle switches
     * which text is shown.
     */
    private boolean shouldShowTranslation(LogEntry logEntry) {
        if (logEntry.getTranslatedMessage() == null) {
            return false;
        }
        Boolean toggled = translationShown.get(logEntry.getId());
        // agent messages show the original until toggled, other messages the translation
        if (logEntry.getType() == Type.AGENT_MSG) {
            return toggled != null;
        }
        return toggled == null;
    }

    /**
     * View holders
     */

    class ChatMessageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * The entry last bound to this holder. The click handlers read it, so it changes whenever
         * the row is recycled and rebound.
         */
        LogEntry entry;

        @BindView(R.id.msgAvatar)
        ImageView mAvatar;

        @BindView(R.id.time)
        TextView mTime;

        @BindView(R.id.chatMessage)
        TextView mChatMessage;

        @BindView(R.id.msgSendingProgress)
        ProgressBar mMsgSendingProgress;

        @BindView(R.id.msgSendFailedIcon)
        ImageView mMsgSendFailed;

        @BindView(R.id.visitorToggleTranslation)
        Button mVisitorToggleTranslation;

        @BindView(R.id.agentToggleTranslation)
        Button mAgentToggleTranslation;

        @BindView(R.id.readIcon)
        ImageView mReadIcon;

        /**
         * ButterKnife.bind fills the fields. The progress bar, failed icon and toggle buttons are
         * optional in the layouts and may stay null, which is why every use is null-checked.
         */
        ChatMessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            //If found, set the color of the Progress
            if (mMsgSendingProgress != null) {
                // SRC_IN replaces the spinner's colour with accentColor while keeping its shape.
                mMsgSendingProgress.getIndeterminateDrawable().setColorFilter(accentColor,
                        android.graphics.PorterDuff.Mode.SRC_IN);
                // send progress initial state
                mMsgSendingProgress.setVisibility(View.GONE);
            }

            // failed icon initial state
            if (mMsgSendFailed != null) {
                mMsgSendFailed.setVisibility(View.GONE);
            }

            // Both the row and the message text send taps to onClick, so tapping the text of a
            // failed message also resends it.
            itemView.setOnClickListener(this);
            mChatMessage.setOnClickListener(this);
            // Links in the message are handled by UrlMovementMethod, which routes them through
            // IntentLauncher.
            mChatMessage.setMovementMethod(new UrlMovementMethod());

            // One listener is shared by both toggle buttons. It adds the entry id to
            // translationShown if absent and removes it otherwise, then rebinds only this holder's
            // text without notifying the adapter.
            View.OnClickListener translationClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // switch shown state
                    if (translationShown.get(entry.getId()) == null) {
                        translationShown.put(entry.getId(), false);
                    } else {
                        translationShown.remove(entry.getId());
                    }

                    // reprocess translation to switch text
                    bindMessageText(ChatMessageViewHolder.this, entry);
                }
            };

            if (mVisitorToggleTranslation != null) {
                mVisitorToggleTranslation.setOnClickListener(translationClick);
            }

            if (mAgentToggleTranslation != null) {
                mAgentToggleTranslation.setOnClickListener(translationClick);
            }
        }

        /**
         * Only UNSENT entries react to taps. Clearing clickable works as a lock against double
         * resends; bindMessageViewHolder makes the row clickable again when the entry is still
         * UNSENT on its next bind. connectionNoticeShown is read from the base adapter.
         */
        @Override
        public void onClick(View v) {
            if (entry != null
                    && entry.getStatus().equals(LogEntry.Status.UNSENT)) {
                // ignore clicks while offline or while interactions are locked
                if (connectionNoticeShown || !itemView.isClickable()) {
                    return;
                } else {
                    // disable interactions
                    itemView.setClickable(false);

                    // show send progress
                    if (mMsgSendingProgress != null) {
                        mMsgSendingProgress.setVisibility(View.VISIBLE);
                    }

                    // hide failed icon
                    if (mMsgSendFailed != null) {
                        mMsgSendFailed.setClickable(false);
                        mMsgSendFailed.setVisibility(View.GONE);
                    }

                    // handle messages from translating chats
                    String fromLanguage = null;
                    String toLanguage = null;
                    if (isTranslating()) {
                        fromLanguage = LanguageUtils.normalizeLanguage(Locale.getDefault().getLanguage());
                        toLanguage = translationLanguage;
                    }

                    // resend the message
                    chatSession.getChatApi()
                            .sendChatMessage(entry.getMessage(),
                                    sessionInfo.getChannelId(),
                                    entry.getId() - 1,
                                    entry.getDisplayName(),
                                    entry.getNickname(),
                                    entry.getClientId(),
                                    fromLanguage,
                                    toLanguage,
                                    null);
                }
            }
        }
    }

    class ChatFileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * The entry last bound to this holder, read by onClick and by ImageLoadCallback.onError.
         */
        LogEntry entry;

        @BindView(R.id.msgAvatar) ImageView mAvatar;

        @BindView(R.id.imageViewChatMessage) ImageView mChatImageView;

        @BindView(R.id.imgLoadingProgressBar) ProgressBar mImgLoadingProgressBar;

        @BindView(R.id.time)
        TextView mTime;

        @BindView(R.id.fileName)
        TextView mFileName;

        @BindView(R.id.fileView)
        View mFileView;

        @BindView(R.id.chatMsgImageContainer)
        View mImgContainer;

        @BindView(R.id.readIcon)
        ImageView mReadIcon;


        /**
         * Only the spinner is optional here. Taps on the required image view and on the row both
         * go to onClick.
         */
        ChatFileViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            if (mImgLoadingProgressBar != null) {
                mImgLoadingProgressBar.getIndeterminateDrawable().setColorFilter(accentColor,
                        android.graphics.PorterDuff.Mode.SRC_IN);
            }
            mChatImageView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Opens the attachment's URL with its file name through IntentLauncher. Rows without an
         * attachment ignore taps.
         */
        @Override
        public void onClick(View v) {
            if (entry != null
                    && entry.getAttachment() != null) {
                Attachment attachment = entry.getAttachment();
                IntentLauncher.openLink(context, attachment.getUrl(), attachment.getFileName());
            }
        }
    }

    /**
     * Row for RATING and RATING_COMMENT entries, filled by bindRatingViewHolder.
     */
    class RatingViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ratingIcon)
        ImageView mIcon;

        @BindView(R.id.ratingTitle)
        TextView mRatingTitle;

        @BindView(R.id.ratingComment)
        TextView mRatingComment;

        @BindView(R.id.ratingTime)
        TextView mTime;

        RatingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row for join, leave, name change, email change, rating request and any other type that has
     * no holder of its own.
     */
    class SystemMessageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.systemMessage)
        TextView mSystemMessage;

        SystemMessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Tag chips plus a title. bindTagsViewHolder rebuilds the chips on every bind.
     */
    class TagsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tags)
        TagLayout mTags;

        @BindView(R.id.tagsTitle)
        TextView mTagsTitle;

        TagsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class VisitorPathViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.viewing)
        TextView mViewing;

        VisitorPathViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Page URLs in the viewing text open through UrlMovementMethod.
            mViewing.setMovementMethod(new UrlMovementMethod());
        }
    }

    /**
     * viewType is an ordinal of Type, so Type.values()[viewType] reverses getItemViewType. Only
     * the two file types have their own layouts; any other type is logged and falls back to the
     * agent file layout. VISITOR_FILE also covers other agents' files after the remap in
     * getItemViewType.
     */
    private RecyclerView.ViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        Type type = Type.values()[viewType];

        View view;
        switch (type) {
            case AGENT_FILE:
                view = inflater.inflate(R.layout.chat_msg_file_item_agent_view, parent, false);
                break;
            case VISITOR_FILE:
                view = inflater.inflate(R.layout.chat_msg_file_item_visitor_view, parent, false);
                break;
            default: {
                log.warn("Requested file view for non-file row, actual type is: " + type);
                view = inflater.inflate(R.layout.chat_msg_file_item_agent_view, parent, false);
            }
        }

        return new ChatFileViewHolder(view);
    }

    /**
     * MSG, VISITOR_MSG, SYSTEM_MSG and TRIGGER_MSG get the visitor-side layout, and that includes
     * other agents' messages remapped to VISITOR_MSG. Only AGENT_MSG as a view type, which means
     * the user's own messages or those with a null nickname, gets the agent layout. Unexpected
     * types are logged and use the agent layout.
     */
    private RecyclerView.ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        Type type = Type.values()[viewType];

        View view;
        switch (type) {
            case MSG:
            case VISITOR_MSG:
            case SYSTEM_MSG:
            case TRIGGER_MSG:
                view = inflater.inflate(R.layout.chat_msg_item_visitor_view, parent, false);
                break;
            case AGENT_MSG:
                view = inflater.inflate(R.layout.chat_msg_item_agent_view, parent, false);
                break;
            default:
                log.warn("Requested msg view for non-msg row, actual type is: " + type);
                view = inflater.inflate(R.layout.chat_msg_item_agent_view, parent, false);
                break;
        }

        return new ChatMessageViewHolder(view);
    }

    private RecyclerView.ViewHolder createVisitorPathViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_msg_visitor_path_view, parent, false);
        return new VisitorPathViewHolder(view);
    }

    private RecyclerView.ViewHolder createRatingViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_msg_rating_view, parent, false);
        return new RatingViewHolder(view);
    }

    private RecyclerView.ViewHolder createTagsViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_msg_tags_view, parent, false);
        return new TagsViewHolder(view);
    }

    private RecyclerView.ViewHolder createSystemMessageViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_system_msg_item_view, parent, false);
        return new SystemMessageViewHolder(view);
    }

    /**
     * Chooses an avatar URL and a fallback drawable from the entry's stored type, not its remapped
     * view type, then loads the image or shows the fallback. A null view or entry is ignored.
     * Types not handled below, such as MSG, keep a null URL and the default visitor avatar.
     */
    private void loadAvatar(LogEntry entry, final ImageView avatarView) {
        if (avatarView == null
                || entry == null) {
            return;
        }

        String url = null;
        int defaultRes = R.drawable.default_visitor_avatar;
        boolean isAgentAvatar = false;

        // For visitor-side entries in an agent chat, the other party is the agent named by
        // sessionInfo; otherwise it is the visitor found by nickname. No match leaves the URL null
        // and shows the visitor placeholder.
        if (entry.getType().equals(Type.VISITOR_MSG)
                || entry.getType().equals(Type.VISITOR_FILE)) {

            if (sessionInfo.isAgentChat()) {
                // visitor is an agent
                Agent agent = chatModel.getAgentsManager().getAgent(sessionInfo.getAgentId());
                if (agent != null) {
                    url = agent.getAvatarUrl();
                }
            } else {
                Visitor visitor = chatModel.getVisitorManager().getVisitor(sessionInfo.getVisitorNick());
                if (visitor != null) {
                    url = visitor.getAvatarUrl();
                }
            }

        } else if (entry.getType().equals(Type.AGENT_MSG)
                || entry.getType().equals(Type.AGENT_FILE)) {
            // The agent id comes from the nickname with its agent: prefix stripped. A missing
            // agent or an empty URL switches to the agent placeholder and marks the avatar for
            // tinting.
            Agent agent = chatModel.getAgentsManager().getAgent(this.stripAgentPrefix(entry.getNickname()));
            if (agent != null
                    && agent.getAvatarUrl() != null
                    && !agent.getAvatarUrl().isEmpty()) {
                url = agent.getAvatarUrl();
            } else {
                defaultRes = R.drawable.agent_avatar_placeholder;
                isAgentAvatar = true;
            }

        } else if (entry.getType() == Type.SYSTEM_MSG
                || entry.getType() == Type.TRIGGER_MSG) {
            // System and trigger messages use the concierge avatar from the settings, with its own
            // placeholder.
            url = chatModel.getSettingsManager().getSettings().getConciergeAvatar();
            defaultRes = R.drawable.default_concerige_avatar;
        }

        // Chat Avatar load
        if (url != null && !url.isEmpty()) {
            // Picasso shows defaultRes while loading, resizes the image to the avatar dimension
            // and applies the avatar transform.
            Picasso.get()
                    .load(url)
                    .resizeDimen(R.dimen.avatar_size, R.dimen.avatar_size)
                    .placeholder(defaultRes)
                    .transform(avatarTransform)
                    .into(avatarView);
        } else {
            // Cancelling any pending Picasso request for this recycled view stops an earlier load
            // from replacing the drawable set next.
            Picasso.get().cancelRequest(avatarView);
            avatarView.setImageDrawable(ContextCompat.getDrawable(context, defaultRes));
        }

        // The level comes from nicknameColorIndex and ranges from 0 to 6, so the same agent
        // nickname always gets the same level.
        if (isAgentAvatar) {
            // show nickname tint for agents missing avatar
            avatarView.getDrawable().setLevel(nicknameColorIndex(entry));
        }
    }

    /**
     * Builds the spoken description for each bound row from string resources, based on the entry's
     * own type. Types not listed, such as MSG and SYSTEM_MSG, fall back to the raw message.
     */
    private void updateContentDescription(RecyclerView.ViewHolder holder, LogEntry logEntry) {
        String content = "";

        switch (logEntry.getType()) {
            case VISITOR_MSG:
                content = context.getString(R.string.zopim_android_chat_visitor_msg_summary,
                        logEntry.getDisplayName(),
                        logEntry.getMessage(),
                        formatTime(logEntry.getTimestamp()));
                break;
            case AGENT_MSG:
            case TRIGGER_MSG:
                content = context.getString(R.string.zopim_android_chat_agent_msg_summary,
                        logEntry.getDisplayName(),
                        logEntry.getMessage(),
                        formatTime(logEntry.getTimestamp()));
                break;
            // A rating that is neither GOOD nor BAD leaves the content empty, so only ". " plus
            // the comment may be read out.
            case RATING:
                if (logEntry.getRating() == Rating.GOOD) {
                    content = context.getString(R.string.zopim_android_chat_rating_good,
                            logEntry.getDisplayName());
                } else if (logEntry.getRating() == Rating.BAD) {
                    content = context.getString(R.string.zopim_android_chat_rating_bad,
                            logEntry.getDisplayName());
                }
                if (logEntry.getRatingComment() != null) {
                    content += ". " + logEntry.getRatingComment();
                }
                break;
            case RATING_COMMENT:
                content = context.getString(R.string.zopim_android_chat_rating_comment,
                        logEntry.getRatingComment());
                break;
            case RATING_REQUEST:
                content = context.getString(R.string.zopim_android_chat_rating_request,
                        logEntry.getDisplayName());
                break;
            // Added tags take priority over removed ones. With neither array present, the
            // description stays empty.
            case TAGS_UPDATE:
                if (logEntry.getAddedTags() != null) {
                    content = context.getString(R.string.zopim_android_chat_tag_added,
                            logEntry.getDisplayName(),
                            formatTagList(logEntry.getAddedTags()));
                } else if (logEntry.getRemovedTags() != null) {
                    content = context.getString(R.string.zopim_android_chat_tag_removed,
                            logEntry.getDisplayName(),
                            formatTagList(logEntry.getRemovedTags()));
                }
                break;
            // Both file cases read the attachment without a null check, so file entries must carry
            // one. A MIME type starting with "image", such as "image/png", selects the image
            // wording.
            case AGENT_FILE:
                String type = logEntry.getAttachment().getMimeType();
                int agentResource = type != null && type.startsWith("image") ?
                        R.string.zopim_android_chat_agent_image_msg_summary :
                        R.string.zopim_android_chat_agent_file_msg_summary;
                content = context.getString(agentResource,
                        logEntry.getDisplayName(),
                        logEntry.getAttachment().getFileName(),
                        formatTime(logEntry.getTimestamp()));
                break;
            case VISITOR_FILE:
                String visitorType = logEntry.getAttachment().getMimeType();
                int visitorResource = visitorType != null && visitorType.startsWith("image") ?
                        R.string.zopim_android_chat_visitor_image_msg_summary :
                        R.string.zopim_android_chat_visitor_file_msg_summary;
                content = context.getString(visitorResource,
                        logEntry.getDisplayName(),
                        logEntry.getAttachment().getFileName(),
                        formatTime(logEntry.getTimestamp()));
                break;
            case VISITOR_PATH:
                content = context.getString(R.string.zopim_android_chat_viewing,
                        logEntry.getPageUrl());
                break;
            case CHANGE_EMAIL:
                content = context.getString(R.string.zopim_android_chat_email_change,
                        logEntry.getDisplayName(),
                        logEntry.getNewEmail());
                break;
            case CHANGE_NAME:
                content = context.getString(R.string.zopim_android_chat_name_change,
                        logEntry.getDisplayName(),
                        logEntry.getNewName());
                break;
            case MEMBER_JOIN:
                content = context.getString(R.string.zopim_android_chat_joined,
                        logEntry.getDisplayName());
                break;
            case MEMBER_LEAVE:
                content = context.getString(R.string.zopim_android_chat_left,
                        logEntry.getDisplayName());
                break;
            default:
                content = logEntry.getMessage();
                break;
        }

        holder.itemView.setContentDescription(content);
    }

    /**
     * A static nested class, so it keeps only the holder and not the adapter. Picasso calls it
     * when the attachment image load finishes.
     */
    private static class ImageLoadCallback implements imageloader.ImageLoadCallback {

        private final ChatFileViewHolder holder;

        private ImageLoadCallback(ChatFileViewHolder holder) {
            this.holder = holder;
        }

        /**
         * The image view is hidden at bind time and shown only here, once the bitmap is in place.
         */
        @Override
        public void onSuccess() {
            if (holder.mImgLoadingProgressBar != null) {
                holder.mImgLoadingProgressBar.setVisibility(View.GONE);
            }

            holder.mChatImageView.setVisibility(View.VISIBLE);
        }

        /**
         * A failed image falls back to the file-name card, using whatever entry the holder
         * currently has.
         */
        @Override
        public void onError(Exception e) {
            if (holder.mImgLoadingProgressBar != null) {
                holder.mImgLoadingProgressBar.setVisibility(View.GONE);
            }

            holder.mImgContainer.setVisibility(View.GONE);
            holder.mFileView.setVisibility(View.VISIBLE);
            holder.mFileName.setText(holder.entry.getAttachment().getFileName());
        }
    }

    /**
     * The order matters. The timestamp is written first so that an UNSENT entry can overwrite it
     * with the failed-to-send label, and the text and avatar are bound last.
     */
    private void bindMessageViewHolder(final ChatMessageViewHolder holder, final LogEntry logEntry) {
        holder.entry = logEntry;

        // timestamp
        holder.mTime.setText(formatTime(logEntry.getTimestamp()));

        // toggle pending state progress bar
        if (holder.mMsgSendingProgress != null) {
            // The spinner shows only while the entry is PENDING.
            holder.mMsgSendingProgress.setVisibility(logEntry.getStatus().equals(LogEntry.Status.PENDING) ? View.VISIBLE : View.GONE);
        }

        // handle send failing
        if (holder.mMsgSendFailed != null) {
            if (logEntry.getStatus().equals(LogEntry.Status.UNSENT)) {
                holder.mMsgSendFailed.setVisibility(View.VISIBLE);
                holder.mTime.setText(context.getString(R.string.zopim_android_chat_failed_to_send));
                // Re-enables the row that onClick disabled, so the user can retry the resend.
                holder.itemView.setClickable(true);
            } else {
                holder.mMsgSendFailed.setVisibility(View.GONE);
            }
        }

        bindMessageText(holder, logEntry);

        loadAvatar(logEntry, holder.mAvatar);
    }

    /**
     * The title and icon appear only for RATING entries. BAD and GOOD get thumbs icons, and a null
     * rating reads as removed and shows no icon. RATING_COMMENT rows hide both.
     */
    private void bindRatingViewHolder(RatingViewHolder holder, LogEntry entry) {
        if (entry.getType() == Type.RATING) {
            if (entry.getRating() == Rating.BAD) {
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setImageResource(R.drawable.icon_thumbsdown);

                holder.mRatingTitle.setVisibility(View.VISIBLE);
                holder.mRatingTitle.setText(context.getString(R.string.zopim_android_chat_rating_bad,
                        entry.getDisplayName()));
            } else if (entry.getRating() == Rating.GOOD) {
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setImageResource(R.drawable.icon_thumbsup);

                holder.mRatingTitle.setVisibility(View.VISIBLE);
                holder.mRatingTitle.setText(context.getString(R.string.zopim_android_chat_rating_good,
                        entry.getDisplayName()));
            } else if (entry.getRating() == null) {
                holder.mIcon.setVisibility(View.GONE);

                holder.mRatingTitle.setVisibility(View.VISIBLE);
                holder.mRatingTitle.setText(context.getString(R.string.zopim_android_chat_rating_removed,
                        entry.getDisplayName()));
            }
        } else {
            holder.mIcon.setVisibility(View.GONE);
            holder.mRatingTitle.setVisibility(View.GONE);
        }

        // Rating comment
        if (entry.getRatingComment() != null) {
            // The comment's rating comes from the entry, or else from the session. A comment on a
            // row without its own rating therefore follows the chat's current rating.
            Rating rating;
            if (entry.getRating() != null) {
                rating = entry.getRating();
            } else {
                rating = sessionInfo.getRating();
            }

            // A RATING_COMMENT always shows the updated-comment text. Other rows show the plain
            // comment only under a GOOD or BAD rating, and hide it when no rating is known.
            if (entry.getType() == Type.RATING_COMMENT) {
                holder.mRatingComment.setVisibility(View.VISIBLE);
                holder.mRatingComment.setText(context.getString(R.string.zopim_android_chat_rating_comment_updated,
                        entry.getDisplayName(),
                        entry.getRatingComment()));
            } else if (rating == null) {
                holder.mRatingComment.setVisibility(View.GONE);
            } else if (rating == Rating.GOOD || rating == Rating.BAD) {
                holder.mRatingComment.setVisibility(View.VISIBLE);
                holder.mRatingComment.setText(entry.getRatingComment());
            }
        } else {
            holder.mRatingComment.setVisibility(View.GONE);
        }

        holder.mTime.setText(formatTime(entry.getTimestamp()));
    }

    /**
     * Each listed type picks its own resource, and any type not listed shows the raw message.
     */
    private void bindSystemMessageViewHolder(SystemMessageViewHolder holder, LogEntry entry) {
        String message;

        switch (entry.getType()) {
            case MEMBER_JOIN:
                message = context.getString(R.string.zopim_android_chat_joined,
                        entry.getDisplayName());
                break;
            case MEMBER_LEAVE:
                message = context.getString(R.string.zopim_android_chat_left,
                        entry.getDisplayName());
                break;
            case CHANGE_EMAIL:
                // A null or empty new email reads as the email being removed.
                if (entry.getNewEmail() == null
                        || entry.getNewEmail().isEmpty()) {

                    message = context.getString(R.string.zopim_android_chat_email_remove,
                            entry.getDisplayName());
                } else {
                    message = context.getString(R.string.zopim_android_chat_email_change,
                            entry.getDisplayName(),
                            entry.getNewEmail());
                }
                break;
            case CHANGE_NAME:
                message = context.getString(R.string.zopim_android_chat_name_change,
                        entry.getDisplayName(),
                        entry.getNewName());
                break;
            case TAGS_UPDATE:
                // Added tags win over removed ones, as in the content description. With neither
                // array, the text is empty.
                if (entry.getAddedTags() != null) {
                    message = context.getString(R.string.zopim_android_chat_tag_added,
                            entry.getDisplayName(),
                            formatTagList(entry.getAddedTags()));
                } else if (entry.getRemovedTags() != null) {
                    message = context.getString(R.string.zopim_android_chat_tag_removed,
                            entry.getDisplayName(),
                            formatTagList(entry.getRemovedTags()));
                } else {
                    message = "";
                }
                break;
            case RATING_REQUEST:
                message = context.getString(R.string.zopim_android_chat_rating_request,
                        entry.getDisplayName());
                break;
            default:
                message = entry.getMessage();
        }

        holder.mSystemMessage.setText(message);
    }

    /**
     * An empty display name means the system added the tags, so the title has no name in it. The
     * removed-tags title always uses the display name.
     */
    private void bindTagsViewHolder(TagsViewHolder holder, LogEntry entry) {
        if (entry.getAddedTags() != null) {
            String title = StringUtils.isEmpty(entry.getDisplayName()) ?
                    context.getString(R.string.zopim_android_chat_added_tags_system) :
                    context.getString(R.string.zopim_android_chat_added_tags,
                            entry.getDisplayName());
            holder.mTagsTitle.setText(title);
        } else {
            holder.mTagsTitle.setText(context.getString(R.string.zopim_android_chat_removed_tags,
                    entry.getDisplayName()));
        }

        // Recycled holders still hold the previous entry's chips, so those are removed before the
        // new ones are added.
        holder.mTags.removeAllViews();

        // At least one tag array must be non-null, because the loop reads the chosen array without
        // a check.
        String[] tags = entry.getAddedTags() != null ? entry.getAddedTags() :
                entry.getRemovedTags();
        for (String tag : tags) {
            // Each tag gets its own inflated chip, which is attached by addView rather than by the
            // inflater.
            View view = inflater.inflate(R.layout.tag_view, null, false);
            TextView text = view.findViewById(R.id.tag);
            text.setText(tag);
            holder.mTags.addView(view);
        }
    }

    private void bindVisitorPathViewHolder(VisitorPathViewHolder holder, LogEntry entry) {
        holder.mViewing.setText(context.getString(R.string.zopim_android_chat_viewing, entry.getPageUrl()));
    }

    private void bindFileViewHolder(ChatFileViewHolder holder, LogEntry entry) {
	    Attachment fileDetails = entry.getAttachment();
	    String type = fileDetails.getMimeType();
	    // The image view stays hidden until ImageLoadCallback.onSuccess shows it, so a recycled
	    // row does not show the previous bitmap while loading.
	    holder.mChatImageView.setVisibility(View.GONE);
	    // A MIME type beginning with "image", such as "image/jpeg", takes the image path. A null
	    // or any other type shows the file-name card instead.
	    if (type != null && type.startsWith("image")) {
	        //hide file view
            holder.mFileView.setVisibility(View.GONE);
            //show image container
            holder.mImgContainer.setVisibility(View.VISIBLE);
            //show progress bar while loading the image
            if (holder.mImgLoadingProgressBar != null) {
                holder.mImgLoadingProgressBar.setVisibility(View.VISIBLE);
            }

            if (fileDetails.getUrl() != null && !fileDetails.getUrl().isEmpty()) {
                // Picasso loads the URL with the cached rounded transform and reports the result
                // to ImageLoadCallback for this holder.
                Picasso.get()
                        .load(Uri.parse(fileDetails.getUrl()))
                        .transform(getRoundedTransform())
                        .into(holder.mChatImageView, new ImageLoadCallback(holder));
            }
        } else {
            //hide image container
            holder.mImgContainer.setVisibility(View.GONE);
            //show file view
            holder.mFileView.setVisibility(View.VISIBLE);
            holder.mFileName.setText(entry.getAttachment().getFileName());
        }

        // timestamp
        holder.mTime.setText(formatTime(entry.getTimestamp()));
        holder.entry = entry;

        loadAvatar(entry, holder.mAvatar);

        // The read icon applies only to AGENT_FILE and shows when the entry is older than
        // readTimestamp. With readTimestamp 1000, an entry at 999 shows it and one at 1000 hides
        // it. A null on either side leaves the icon as it was.
        if (entry.getType() == LogEntry.Type.AGENT_FILE
                && holder.mReadIcon != null
                && readTimestamp != null && entry.getTimestamp() != null) {
            holder.mReadIcon.setVisibility(readTimestamp > entry.getTimestamp() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Called at bind time and again by the translation toggle. isSelf compares the nickname with
     * selfNickname, which is null until setChatSession has run.
     */
    private void bindMessageText(ChatMessageViewHolder holder, LogEntry logEntry) {
        boolean isVisitor = logEntry.getType() == Type.VISITOR_MSG;
        boolean isAgent = logEntry.getType() == Type.AGENT_MSG;
        boolean isSelf = selfNickname != null && selfNickname.equals(logEntry.getNickname());

        // bind actual content
        if (!isVisitor && !isAgent) {
            // system message
            holder.mChatMessage.setText(formatMessageWithOptions(logEntry.getMessage(),
                    logEntry.getOptions()));
        } else {
            // chat message from agent or visitor
            if (isTranslating()) {
                // Visitor messages and other agents' messages use the visitor-side toggle. The
                // user's own agent messages use the agent-side toggle.
                if (isVisitor || !isSelf) {
                    bindTranslatedText(holder, logEntry, holder.mVisitorToggleTranslation);
                } else {
                    // bind (agent) button
                    bindTranslatedText(holder, logEntry, holder.mAgentToggleTranslation);
                }
            } else {
                // not using translations
                holder.mChatMessage.setText(formatMessageWithOptions(logEntry.getMessage(),
                        logEntry.getOptions()));
                // clear visibility
                if (holder.mAgentToggleTranslation != null) {
                    holder.mAgentToggleTranslation.setVisibility(View.GONE);
                }
                if (holder.mVisitorToggleTranslation != null) {
                    holder.mVisitorToggleTranslation.setVisibility(View.GONE);
                }
            }


            // Same read rule as for files: on AGENT_MSG rows the icon shows only when the entry's
            // timestamp is strictly below readTimestamp.
            if (isAgent
                    && holder.mReadIcon != null
                    && readTimestamp != null && logEntry.getTimestamp() != null) {
                holder.mReadIcon.setVisibility(readTimestamp > logEntry.getTimestamp() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Writes either the translated or the original text, plus options, into the message view, and
     * labels the toggle to offer the other text. When the original is shown and no translation
     * exists, the toggle is hidden. A null toggleButton means only the text changes.
     */
    private void bindTranslatedText(ChatMessageViewHolder holder, LogEntry logEntry, Button toggleButton) {
        if (shouldShowTranslation(logEntry)) {
            holder.mChatMessage.setText(formatMessageWithOptions(logEntry.getTranslatedMessage(),
                    logEntry.getOptions()));
            if (toggleButton != null) {
                toggleButton.setVisibility(View.VISIBLE);
                toggleButton.setText(underline(
                        context.getString(R.string.zopim_android_zendesk_translation_message_show_original)));
            }
        } else {
            holder.mChatMessage.setText(formatMessageWithOptions(logEntry.getMessage(),
                    logEntry.getOptions()));
            if (toggleButton != null) {
                if (logEntry.getTranslatedMessage() != null) {
                    toggleButton.setVisibility(View.VISIBLE);
                    toggleButton.setText(underline(
                            context.getString(R.string.zopim_android_zendesk_translation_message_show_translated)));
                } else {
                    toggleButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A link method that sends tapped URLs to IntentLauncher: mailto: goes to email, tel: goes to
     * the dialer, and anything else goes to openUrl.
     */
    private final class UrlMovementMethod extends LinkMovementMethod {

        @Override
        public void initialize(TextView widget, Spannable text) {
            // Puts the selection at the end of the text when the method is attached.
            Selection.setSelection(text, text.length());
        }

        @Override
        public void onTakeFocus(TextView widget, Spannable text, int dir) {
            // Forward or downward focus moves the selection to the end only when the text has no
            // layout yet. Other directions always move it, before the parent's handling runs.
            if ((dir & (View.FOCUS_FORWARD | View.FOCUS_DOWN)) != 0) {
                if (widget.getLayout() == null) {
                    Selection.setSelection(text, text.length());
                }
            } else {
                Selection.setSelection(text, text.length());
            }

            super.onTakeFocus(widget, text, dir);
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // On ACTION_UP, the touch point is shifted by padding and scroll into text coordinates
            // and then mapped to a line and a character offset. The first URLSpan covering that
            // offset decides the action. Every event, whether on a link or not, is reported as
            // handled.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getPaddingLeft();
                y -= widget.getPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // getSpans with the same start and end returns the spans that contain that offset;
                // when several match, only the first is used.
                URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
                if (link.length != 0) {
                    String url = link[0].getURL();
                    if (url.startsWith("mailto:")) {
                        IntentLauncher.sendEmail(context, url);
                    } else if (url.startsWith("tel:")) {
                        IntentLauncher.dialPhone(context, url);
                    } else {
                        IntentLauncher.openUrl(context, url, url);
                    }
                }

                return true;
            }

            return true;
        }

        @Override
        public boolean canSelectArbitrarily() {
            return true;
        }
    }

    /**
     * Adds the entry to the only section. Ordering is left to the base class and the comparator
     * passed in the constructor.
     */
    void addEntry(LogEntry logEntry) {
        addItem(defaultGroup, logEntry);
    }

    int positionOf(LogEntry entry) {
        return getSection(defaultGroup).getIndexAfter(entry);
    }

    LogEntry getEntry(int position) {
        return getItem(defaultGroup, position);
    }

    /**
     * Returns -1 when the section has no list yet; otherwise it uses List.indexOf, which matches
     * by equals.
     */
    int indexOfEntry(LogEntry entry) {
        return getSection(defaultGroup).getItems() == null
                ? -1
                : getSection(defaultGroup).getItems().indexOf(entry);
    }

    /**
     * A null session keeps the previous one, but updateSelfNickname still runs, so every entry is
     * cleared in both cases.
     */
    public void setChatSession(AgentSession chatSession) {
        if (chatSession != null) {
            this.chatSession = chatSession;
            this.chatModel = chatSession.getChatModel();
        }
        updateSelfNickname();
    }

    /**
     * True only when the translation service holds a state for this channel with status
     * TRANSLATING. No state means false. chatSession must already be set.
     */
    boolean isTranslating() {
        ChatTranslationState state = chatSession.getTranslationService().getTranslationStates().get(sessionInfo.getChannelId());
        if (state != null && state.getStatus() == TranslationStatus.TRANSLATING) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    /**
     * For an AGENT_MSG from "agent:42" while selfNickname is "agent:7", this returns VISITOR_MSG's
     * ordinal, so another agent's message is drawn on the visitor side. AGENT_FILE is remapped to
     * VISITOR_FILE the same way. The user's own entries and those with a null nickname keep their
     * type. While selfNickname is null, every agent entry that has a nickname is remapped.
     */
    @Override
    public int getItemViewType(int position) {
        LogEntry logEntry = getSection(defaultGroup).getItems().get(position);
        if (logEntry.getType() == Type.AGENT_MSG
                && logEntry.getNickname() != null
                && !logEntry.getNickname().equals(selfNickname)) {
            return Type.VISITOR_MSG.ordinal();
        } else if (logEntry.getType() == Type.AGENT_FILE
                && logEntry.getNickname() != null
                && !logEntry.getNickname().equals(selfNickname)) {
            return Type.VISITOR_FILE.ordinal();
        } else {
            return logEntry.getType().ordinal();
        }
    }

    /**
     * Holders are created in the overridden onCreateViewHolder below, which does not call this
     * hook.
     */
    @Override
    public RecyclerView.ViewHolder onCreateSectionHolder(
            ViewGroup parent) {
        return null;
    }

    /**
     * Binding is done in the overridden onBindViewHolder, which does not call this hook.
     */
    @Override
    public void onBindItemView(RecyclerView.ViewHolder holder, int position, int group) {

    }

    void removeEntry(LogEntry entry) {
        removeItem(defaultGroup, entry);
    }

    /**
     * Replaces the entry at the old one's index, found by equals, and redraws that row. The new
     * entry keeps the old position even if it would sort elsewhere. When the old entry is unknown,
     * the new one is added and an exception is recorded instead.
     */
    public void replaceEntry(LogEntry oldLogEntry, LogEntry updatedLogEntry) {
        int messageIndex = getSection(defaultGroup).getItems().indexOf(oldLogEntry);
        if (messageIndex >= 0) {
            getSection(defaultGroup).getItems().set(messageIndex, updatedLogEntry);
            notifyItemChanged(messageIndex);
        } else {
            addEntry(updatedLogEntry);
            AppUtils.recordException(new RuntimeException("Attempt to replace non-existent row"));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Rows are bound by the entry's own type, not the view type. The message and file cases
        // check the holder class and, on a mismatch, skip binding, including the description. The
        // other cases cast directly and rely on onCreateViewHolder mapping the same types to the
        // same classes; a mismatch there would throw ClassCastException.
        final LogEntry entry = getSection(defaultGroup).getItems().get(position);

        Type type = entry.getType();
        switch (type) {
            case MSG:
            case AGENT_MSG:
            case VISITOR_MSG:
            case SYSTEM_MSG:
            case TRIGGER_MSG:
                if (!(holder instanceof ChatMessageViewHolder)) {
                    return;
                }
                bindMessageViewHolder((ChatMessageViewHolder) holder, entry);
                break;
            case AGENT_FILE:
            case VISITOR_FILE:
                if (!(holder instanceof ChatFileViewHolder)) {
                    return;
                }
                bindFileViewHolder((ChatFileViewHolder) holder, entry);
                break;
            case VISITOR_PATH:
                bindVisitorPathViewHolder((VisitorPathViewHolder) holder, entry);
                break;
            case TAGS_UPDATE:
                bindTagsViewHolder((TagsViewHolder) holder, entry);
                break;
            case RATING:
            case RATING_COMMENT:
                bindRatingViewHolder((RatingViewHolder) holder, entry);
                break;
            default:
                bindSystemMessageViewHolder((SystemMessageViewHolder) holder, entry);
                break;
        }

        // Runs after each completed bind, so the description follows the entry now in the row.
        updateContentDescription(holder, entry);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a Type ordinal from getItemViewType. The grouping mirrors onBindViewHolder,
        // and every remaining type gets a system message holder.
        Type type = Type.values()[viewType];

        switch (type) {
            case MSG:
            case AGENT_MSG:
            case VISITOR_MSG:
            case SYSTEM_MSG:
            case TRIGGER_MSG:
                return createMessageViewHolder(parent, viewType);
            case AGENT_FILE:
            case VISITOR_FILE:
                return createFileViewHolder(parent, viewType);
            case VISITOR_PATH:
                return createVisitorPathViewHolder(parent);
            case TAGS_UPDATE:
                return createTagsViewHolder(parent);
            case RATING:
            case RATING_COMMENT:
                return createRatingViewHolder(parent);
            default:
                return createSystemMessageViewHolder(parent);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * Formats the time of day only, following the device's settings. A null timestamp shows the
     * current time, so an entry without a time reads as now.
     */
    private String formatTime(Long timestamp) {
        if (timestamp == null) {
            return DateUtils.formatDateTime(context,
                    (new Date()).getTime(), DateUtils.FORMAT_SHOW_TIME);
        } else {
            return DateUtils.formatDateTime(context,
                    timestamp, DateUtils.FORMAT_SHOW_TIME);
        }
    }

    void setLastReadTime(Long time) {
        // A null-safe change check. Going from 500 to 500 does nothing, while going from 500 to
        // 900 redraws every row. Setting null is allowed, and after that binds no longer change
        // the read icons.
        if (readTimestamp == null ? time != null : !readTimestamp.equals(time)) {
            readTimestamp = time;
            notifyDataSetChanged();
        }
    }

    /**
     * Read only when a failed message is resent while translating. Changing it does not redraw any
     * rows.
     */
    void setTranslationLanguage(String language) {
        translationLanguage = language;
    }

    /**
     * The log has no typing row: who is typing is shown by the chat screen below the list
     * (ChatPresenter.ChatView.showTyping), so no row changes here.
     */
    void setTyping(boolean typing) {
    }
}
