/*
 * Display side the presenter drives, either with whole states or with single updated rows.
 */
package app.chathistory;

import com.zopim.model.dto.ChatHistory;

public interface ChatHistoryView {

  void showState(ChatHistoryViewState viewState);

  void updateItem(ChatHistory chatHistory, ChatHistoryItemViewModel viewModel);
}
