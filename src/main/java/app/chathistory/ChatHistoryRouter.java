/*
 * Turns a clicked history into the arguments for the chat-details screen. It also translates
 * activity results from the details and filter screens into ChatHistoryNavigation calls. The
 * request code tells which screen answered, the result code and extras then pick the call, and
 * anything unrecognised is ignored.
 */
package app.chathistory;

import android.app.Activity;
import android.content.Intent;

import com.zopim.model.dto.ChatHistory;

import java.util.Objects;

import app.support.StringUtils;
import app.util.Preconditions;

import filter.FilterSelection;

public final class ChatHistoryRouter {

  private static final String CHAT_TAG = "#supportchat:";
  /**
   * Request codes used when opening screens; onActivityResult matches on them to choose a handler.
   */
  private static final int CHAT_HISTORY_REQUEST_CHAT_DETAILS = 731;
  private static final int CHAT_HISTORY_REQUEST_FILTER_SELECTION = 732;
  private static final int CHAT_HISTORY_RESULT_FINISH = -1;
  private static final int CHAT_HISTORY_RESULT_DISMISSED = 12;
  private static final String EXTRA_FILTER_SELECTION = "FILTER_SELECTION";
  private static final String EXTRA_CHAT_ID = "chat.id";
  private static final String EXTRA_CHAT_HISTORY_ACTION = "chat.history.action";
  private static final String EXTRA_ACTION_DELETE = "DELETE";
  private static final String EXTRA_ACTION_MARK_AS_UNREAD = "UNREAD";

  private final ChatHistoryNavigation navigation;

  public ChatHistoryRouter(ChatHistoryNavigation navigation) {
    Preconditions.requireNonNull(navigation, "navigation is null");

    this.navigation = navigation;
  }

  public void launchChatDetail(ChatHistory chatHistory) {
    Preconditions.requireNonNull(chatHistory, "chatHistory is null");

    // Channel, visitor key and session id all replace each StringUtils.DOT in the ids with
    // StringUtils.DASH. The raw history id is passed unchanged as the last argument.
    String channel = CHAT_TAG + chatHistory.getVisitorId().replace(StringUtils.DOT, StringUtils.DASH);
    String visitorKey = "visitor:" + chatHistory.getVisitorId().replace(StringUtils.DOT, StringUtils.DASH);
    String sessionId = chatHistory.getId().replace(StringUtils.DOT, StringUtils.DASH);

    navigation.openChatDetails(CHAT_HISTORY_REQUEST_CHAT_DETAILS, channel, sessionId, visitorKey, chatHistory.getVisitorName(), chatHistory.getId());
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case CHAT_HISTORY_REQUEST_FILTER_SELECTION:
        handleFilterResult(resultCode, data);
        break;
      case CHAT_HISTORY_REQUEST_CHAT_DETAILS:
        handleActionResult(resultCode, data);
        break;
      default:
        // Noop
        break;
    }
  }

  private void handleFilterResult(int resultCode, Intent data) {
    switch (resultCode) {
      case CHAT_HISTORY_RESULT_FINISH: {
        // A finished filter screen with no data, or without the selection extra, leaves the
        // current filter as it is.
        FilterSelection filterSelection = data != null ?
            (FilterSelection) data.getParcelableExtra(EXTRA_FILTER_SELECTION) : null;
        if (filterSelection != null) {
          navigation.openFilter(filterSelection);
        }
        break;
      }
      case CHAT_HISTORY_RESULT_DISMISSED:
        navigation.onFilterDismissed();
        break;
    }
  }

  private void handleActionResult(int resultCode, Intent data) {
    switch (resultCode) {
      // Only RESULT_OK carries an action. The chat id may be null and is passed on as is, and an
      // unknown action does nothing.
      case Activity.RESULT_OK:
        String chatId = data != null ? data.getStringExtra(EXTRA_CHAT_ID) : null;
        String action = data != null ? data.getStringExtra(EXTRA_CHAT_HISTORY_ACTION) : null;
        if (Objects.equals(action, EXTRA_ACTION_DELETE)) {
          navigation.deleteChat(chatId);
        } else if (Objects.equals(action, EXTRA_ACTION_MARK_AS_UNREAD)) {
          navigation.markChatAsUnread(chatId);
        }
        break;
    }
  }
}
