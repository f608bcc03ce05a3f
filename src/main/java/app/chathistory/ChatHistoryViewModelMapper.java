/*
 * Converts ChatHistory records into the list rows and search header the view shows, resolving
 * labels from Android string resources. Unread histories become UnreadChatViewModel with a status
 * label, and read ones become ServedChatViewModel with a served-by label. Both share the relative
 * time, rating name and rating icon computed by the private helpers.
 */
package app.chathistory;

import android.content.Context;
import android.text.format.DateUtils;

import com.zopim.android.R;
import com.zopim.model.dto.ChatHistory;
import com.zopim.model.dto.LogEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.support.StringUtils;
import app.util.Preconditions;

public class ChatHistoryViewModelMapper {

    private Context context;

    public ChatHistoryViewModelMapper(Context context) {
        Preconditions.requireNonNull(context, "context is NULL");
        this.context = context;
    }

    /**
     * Returns the first agent name, followed by StringUtils.ELLIPSIS when more than one agent
     * served the chat; with no name list the result is StringUtils.EMPTY.
     */
    private String agentLabel(ChatHistory chatHistory) {
        String agent = StringUtils.EMPTY;
        if (chatHistory.getAgentNames() != null) {
            agent = chatHistory.getAgentNames().get(0);
            if (chatHistory.getAgentNames().size() > 1) {
                agent += StringUtils.ELLIPSIS;
            }
        }
        return agent;
    }

    /**
     * Relative span from the timestamp to now at minute resolution, showing the date without the
     * year for older chats. A missing timestamp yields an empty label.
     */
    private CharSequence timeLabel(ChatHistory chatHistory) {
        CharSequence timeAgo = "";
        if (chatHistory.getTimestamp() != null) {
            timeAgo = DateUtils.getRelativeTimeSpanString(chatHistory.getTimestamp(), Calendar.getInstance().getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        }
        return timeAgo;
    }

    /**
     * BAD maps to the thumbs-down icon and GOOD to thumbs-up. No rating, or any other rating,
     * gives 0, meaning no icon.
     */
    private int ratingIcon(ChatHistory chatHistory) {
        final boolean hasRating = chatHistory.getFinalRating() != null;
        boolean isGood = false;
        boolean isBad = false;
        if (hasRating) {
            isGood = chatHistory.getFinalRating().compareTo(LogEntry.Rating.GOOD) == 0;
            isBad = chatHistory.getFinalRating().compareTo(LogEntry.Rating.BAD) == 0;
        }
        return isBad ? R.drawable.icon_thumbsdown_small : isGood ? R.drawable.icon_thumbsup_small : 0;
    }

    /**
     * The offline type takes precedence over a missed status; any other chat gets a null label.
     */
    private String statusLabel(ChatHistory chatHistory) {
        return chatHistory.getType() == ChatHistory.Type.OFFLINE ? context.getString(R.string.zopim_android_chat_type_offline) :
            chatHistory.getChatStatus() == ChatHistory.ChatStatus.MISSED ? context.getString(R.string.zopim_android_missed_label) : null;
    }

    public ChatHistoryItemViewModel toViewModel(ChatHistory chatHistory) {
        Preconditions.requireNonNull(chatHistory, "chatHistory is NULL");

        int ratingIcon = ratingIcon(chatHistory);
        CharSequence timeAgo = timeLabel(chatHistory);
        // Keeps the time label non-null, because both row constructors reject a null one.
        if (timeAgo == null) timeAgo = StringUtils.EMPTY;
        if (chatHistory.isUnread()) {
            String statusLabel = statusLabel(chatHistory);
            return new UnreadChatViewModel(chatHistory.getId(), chatHistory.getVisitorName(), timeAgo.toString(),
                chatHistory.getFinalRating() != null ? chatHistory.getFinalRating().name() : null, ratingIcon, statusLabel);
        } else {
            String servedByLabel;
            String agent = agentLabel(chatHistory);
            // No agent gives a dash instead of the served-by text, keeping servedBy non-null as
            // ServedChatViewModel requires.
            if (Objects.equals(agent, StringUtils.EMPTY)) {
                servedByLabel = StringUtils.DASH;
            } else {
                servedByLabel = context.getString(R.string.zopim_android_chats_served_by, agent);
            }
            return new ServedChatViewModel(chatHistory.getId(), chatHistory.getVisitorName(), timeAgo.toString(),
                chatHistory.getFinalRating() != null ? chatHistory.getFinalRating().name() : null, ratingIcon, servedByLabel);
        }
    }

    public List<ChatHistoryItemViewModel> toViewModels(Collection<? extends ChatHistory> chatHistoryList) {
        Preconditions.requireNonNull(chatHistoryList, "chatHistoryList is NULL");
        // Sorts a copy so the caller's collection keeps its order; rows come out in
        // ChatHistoryComparator order.
        List<ChatHistory> sortedChatHistories = new ArrayList<>();
        sortedChatHistories.addAll(chatHistoryList);
        Collections.sort(sortedChatHistories, new ChatHistory.ChatHistoryComparator());
        List<ChatHistoryItemViewModel> historyViewModels = new ArrayList<>();
        for (ChatHistory chatHistory : sortedChatHistories) {
            historyViewModels.add(toViewModel(chatHistory));
        }
        return historyViewModels;
    }

    public SearchResultsViewModel searchHeader(int numFound, int numFilter) {
        // The plural text is used only above one match, so both 0 and 1 use the singular string.
        String text = numFound > 1 ?
            context.getString(R.string.zopim_android_chat_history_search_result_plural, numFound) :
            context.getString(R.string.zopim_android_chat_history_search_result);
        return new SearchResultsViewModel(text, numFilter);
    }
}
