/*
 * Supplies app-wide objects for injection. Some methods build a new object on each call. The
 * dispatcher, chat model and session settings are taken from the running application object. A few
 * methods just return their argument under an interface type, so consumers of both types share one
 * instance.
 */
package app.di;

import android.app.Application;
import android.content.Context;
import app.chat.session.AgentSession;
import app.chat.session.TranslationService;
import app.chat.session.TranslationServiceImpl;
import app.http.RequestFactory;
import app.preferences.SessionSettings;
import app.socket.ChatRequestSender;
import app.socket.RequestMonitor;
import app.support.ConnectivityReceiver;
import chat.ChatEventMonitor;
import chat.AlarmKeepAliveScheduler;
import chat.PasswordReset;
import chat.PasswordResetClient;
import com.zopim.ZopimApp;
import com.zopim.model.ChatModel;
import com.zopim.model.Dispatcher;
import chat.ChatApi;
import chat.connection.RequestQueue;
import app.socket.credentials.KeepAliveScheduler;

/**
 * Provides services and dependencies for the app.
 */
public class AppModule2 {

  Context provideContext(Application application) {
    return application;
  }

  ChatEventMonitor provideChatEventMonitor(AgentSession session) {
    return new ChatEventMonitor(session);
  }

  /**
   * The cast requires the Application to be a ZopimApp, and any other Application type fails with
   * ClassCastException; the chat model and session settings methods below rely on the same cast.
   */
  Dispatcher provideDispatcher(Application application) {
    return ((ZopimApp)application).getDispatcher();
  }

  /**
   * Returns the monitor itself, so anything asking for a RequestQueue shares the RequestMonitor
   * instance it was given.
   */
  RequestQueue bindRequestQueue(RequestMonitor requestMonitor) {
    return requestMonitor;
  }

  ConnectivityReceiver provideConnectivityReceiver(Context context) {
    return new ConnectivityReceiver(context);
  }

  ChatModel provideChatModel(Application application) {
    return ((ZopimApp)application).getChatModel();
  }

  PasswordReset providePasswordReset(RequestFactory requestFactory) {
    return new PasswordResetClient(requestFactory);
  }

  /**
   * The session manager held by the application is what serves as SessionSettings here.
   */
  SessionSettings provideSessionConfig(Application application) {
    return ((ZopimApp)application).getSessionManager();
  }
  KeepAliveScheduler provideKeepAliveScheduler(Application application) {
    return new AlarmKeepAliveScheduler(application);
  }

  ChatApi provideChatApi() {
    return new ChatRequestSender();
  }

  /**
   * Exposes the implementation under its interface without wrapping, so both types resolve to the
   * same object.
   */
  TranslationService provideTranslationService(TranslationServiceImpl impl) {
    return impl;
  }
}
