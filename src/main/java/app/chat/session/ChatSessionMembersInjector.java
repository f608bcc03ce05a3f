package app.chat.session;

import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;

import chat.ChatApi;
import chat.connection.ChatConnection;
import chat.connection.RequestQueue;


import javax.inject.Provider;

import transport.PublicKeyFetcher;
import transport.TransportManager;

public final class ChatSessionMembersInjector {
  public static void injectDispatcher(AgentSession instance, Dispatcher dispatcher) {
    instance.dispatcher = dispatcher;
  }

  public static void injectTransportManager(AgentSession instance, TransportManager transportManager) {
    instance.transportManager = transportManager;
  }

  public static void injectPublicKeyFetcher(AgentSession instance, PublicKeyFetcher publicKeyFetcher) {
    instance.publicKeyFetcher = publicKeyFetcher;
  }

  public static void injectChatModel(AgentSession instance, ChatModel chatModel) {
    instance.chatModel = chatModel;
  }

  public static void injectTranslationService(AgentSession instance, TranslationService translationService) {
    instance.translationService = translationService;
  }

  public static void injectConnectionProvider(AgentSession instance, Provider<ChatConnection> connectionProvider) {
    instance.webIoProvider = connectionProvider;
  }

  public static void injectRequestQueue(AgentSession instance, RequestQueue requestQueue) {
    instance.requestQueue = requestQueue;
  }

  public static void injectChatApi(AgentSession instance, ChatApi chatApi) {
    instance.chatApi = chatApi;
  }
}
