package app.chat.session;

import com.zopim.model.Callback;
import com.zopim.model.dto.Chat;
import com.zopim.model.dto.ListUpdate;
import com.zopim.model.dto.LogEntry;
import com.zopim.model.mem.LogEntryUpdates;

import java.util.HashMap;
import java.util.Map;

import chat.ChatApi;

public class TranslationServiceImpl implements TranslationService {
  private ChatApi client;

  private String agentNickname;

  private final Callback<Map<String, LogEntryUpdates>> callback = new Callback<Map<String, LogEntryUpdates>>() {
    @Override public void response(Map<String, LogEntryUpdates> response) {
      for (String key : response.keySet()) {
        ChatTranslationState state = states.get(key);
        LogEntryUpdates updates = response.get(key);
        if (state != null && state.getStatus() == TranslationStatus.TRANSLATING) {
          Map<String, String> messagesToTranslate = new HashMap<>();
          for (ListUpdate<LogEntry, Long> update : updates.getUpdates()) {
            LogEntry entry = update.getObject();
            Long id = entry.getId();

            if (update.getNewState() != null
                && isTranslatable(entry)) {
              if (entry.getTranslatedMessage() != null
                  && !state.translations.containsKey(id)) {
                state.translations.put(id, entry.getTranslatedMessage());
              }

              if (entry.getTranslatedMessage() == null
                  && state.translations.containsKey(id)) {
                entry.setTranslatedMessage(state.translations.get(id));
              }

              if (entry.getTranslatedMessage() == null) {
                messagesToTranslate.put(id.toString(), entry.getMessage());
              }
            }
          }

          if (messagesToTranslate.size() > 0) {
            client.translateChat(messagesToTranslate, key,
                state.getSourceLanguage(), state.getTargetLanguage(), null);
          }
        }
      }
    }
  };

  private boolean isTranslatable(LogEntry entry) {
    return entry.getType().equals(LogEntry.Type.VISITOR_MSG)
        || entry.getType().equals(LogEntry.Type.AGENT_MSG)
        && agentNickname != null
        && entry.getNickname() != null
        && entry.getNickname().equals(agentNickname);
  }

  public static enum TranslationStatus {
    TRANSLATING, NOT_TRANSLATING
  }

  public static class ChatTranslationState {
    private String sourceLanguage;

    private String targetLanguage;

    private TranslationStatus status;

    private final Map<Long, String> translations = new HashMap<>();

    public String getSourceLanguage() {
      return sourceLanguage;
    }

    public TranslationStatus getStatus() {
      return status;
    }

    public String getTargetLanguage() {
      return targetLanguage;
    }

    public Map<Long, String> getTranslations() {
      return translations;
    }

    public void setSourceLanguage(String sourceLanguage) {
      this.sourceLanguage = sourceLanguage;
    }

    public void setStatus(TranslationStatus status) {
      this.status = status;
    }

    public void setTargetLanguage(String targetLanguage) {
      this.targetLanguage = targetLanguage;
    }
  }

  private final Map<String, ChatTranslationState> states = new HashMap<>();

  private ChatTranslationState createState(Chat c, String lang1, String lang2) {
    ChatTranslationState state = new ChatTranslationState();
    state.setSourceLanguage(lang1);
    state.setTargetLanguage(lang2);
    states.put(c.getChannel(), state);
    return state;
  }

  @Override public void startTranslating(Chat c, String sourceLang, String targetLang) {
    ChatTranslationState state = states.get(c.getChannel());
    if (state == null) {
      state = createState(c, sourceLang, targetLang);
    } else if (state.getSourceLanguage() == null || state.getTargetLanguage() == null
        || !state.getSourceLanguage().equals(sourceLang) || !state.getTargetLanguage()
        .equals(targetLang)) {
      state.translations.clear();
      state.setSourceLanguage(sourceLang);
      state.setTargetLanguage(targetLang);
    }

    state.setStatus(TranslationStatus.TRANSLATING);

    Map<String, String> messagesToTranslate = new HashMap<>();
    for (LogEntry entry : c.getChatLog()) {
      if (isTranslatable(entry)) {
        if (entry.getTranslatedMessage() == null) {
          messagesToTranslate.put(entry.getId().toString(), entry.getMessage());
        }
      }
    }

    if (messagesToTranslate.size() > 0) {
      client.translateChat(messagesToTranslate, c.getChannel(), sourceLang, targetLang, null);
    }
  }

  @Override public Map<String, ChatTranslationState> getTranslationStates() {
    return new HashMap<>(states);
  }

  @Override public boolean isTranslating(Chat c) {
    ChatTranslationState state = states.get(c.getChannel());
    return state != null && state.getStatus() == TranslationStatus.TRANSLATING;
  }

  @Override public void setClient(ChatApi client) {
    this.client = client;
  }

  @Override public void setAgentNickname(String nickname) {
    this.agentNickname = nickname;
  }

  @Override public Callback<Map<String, LogEntryUpdates>> getResponseCallback() {
    return callback;
  }

  @Override public void stopTranslating(Chat c) {
    ChatTranslationState state = states.get(c.getChannel());
    if (state == null) {
      state = createState(c, null, null);
    }
    state.setStatus(TranslationStatus.NOT_TRANSLATING);
  }
}
