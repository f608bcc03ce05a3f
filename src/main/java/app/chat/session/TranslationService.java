package app.chat.session;

import com.zopim.model.Callback;
import com.zopim.model.dto.Chat;
import com.zopim.model.mem.LogEntryUpdates;

import java.util.Map;

import chat.ChatApi;

public interface TranslationService {
  void setClient(ChatApi client);

  void setAgentNickname(String nickname);

  Callback<Map<String, LogEntryUpdates>> getResponseCallback();

  void startTranslating(Chat c, String sourceLang, String targetLang);

  void stopTranslating(Chat c);

  Map<String, TranslationServiceImpl.ChatTranslationState> getTranslationStates();

  boolean isTranslating(Chat c);
}
