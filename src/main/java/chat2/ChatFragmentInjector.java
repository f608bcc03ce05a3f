package chat2;

import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.ui.chat.ChatFragment;


import javax.inject.Provider;

import app.support.Analytics;
import app.support.RateAppHelper;

/**
 * Static field setters for the fragment. Each writes exactly one field and does nothing else, so
 * which field is set is read from the body.
 */
public final class ChatFragmentInjector {

  public static void injectPresenterFactory(ChatFragment instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectStateStore(ChatFragment instance, RateAppHelper appRating) {
    instance.appRating = appRating;
  }

  public static void injectPresenterProvider(ChatFragment instance,
      Provider<ChatPresenter> presenterProvider) {
    instance.attachmentsViewModelFactoryProvider = presenterProvider;
  }

  public static void injectAttachment(ChatFragment instance, ZendeskAttachment zendeskAttachment) {
    instance.zendeskAttachment = zendeskAttachment;
  }
}
