/*
 * Static setters that write analytics, the app-rating helper, the attachments view-model provider
 * and the attachment service straight into a ChatFragment's fields. Each call overwrites its field
 * and has no other effect, so the calls are independent of each other.
 */
package chat2;

import com.zendesk.attachment.ZendeskAttachment;
import com.zopim.ui.chat.ChatFragment;


import javax.inject.Provider;

import app.support.Analytics;
import app.support.RateAppHelper;

public final class ChatFragmentInjector {

  public static void injectAnalytics(ChatFragment instance, Analytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectAppRating(ChatFragment instance, RateAppHelper appRating) {
    instance.appRating = appRating;
  }

  public static void injectAttachmentsViewModelProvider(ChatFragment instance,
      Provider<AttachmentsViewModel> attachmentsViewModelProvider) {
    instance.attachmentsViewModelFactoryProvider = attachmentsViewModelProvider;
  }

  public static void injectAttachment(ChatFragment instance, ZendeskAttachment zendeskAttachment) {
    instance.zendeskAttachment = zendeskAttachment;
  }
}
