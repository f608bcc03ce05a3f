package app.chat.session;

import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;

import api.ChatApi;
import api.ChatConnection;
import api.RequestQueue;


import javax.inject.Provider;

import reporting.ErrorReporter2;
import reporting.EventReporter;

public final class ChatSessionMembersInjector {
  public static void injectDispatcher(AgentSession instance, Dispatcher dispatcher) {
    instance.dispatcher = dispatcher;
  }

  public static void injectEventReporter(AgentSession instance, EventReporter eventReporter) {
    instance.eventReporter = eventReporter;
  }

  public static void injectErrorReporter(AgentSession instance, ErrorReporter2 errorReporter) {
    instance.errorReporter = errorReporter;
  }

  public static void injectChatModel(AgentSession instance, ChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectTranslationService(AgentSession instance, TranslationService translationService) {
    instance.translationService = translationService;
  }

  public static void injectConnectionProvider(AgentSession instance, Provider<ChatConnection> connectionProvider) {
    instance.connectionProvider = connectionProvider;
  }

  public static void injectRequestQueue(AgentSession instance, RequestQueue requestQueue) {
    instance.requestQueue = requestQueue;
  }

  public static void injectChatApi(AgentSession instance, ChatApi chatApi) {
    instance.chatApi = chatApi;
  }
}
