/*
 * Provider of ZendeskAttachment that asks the OkHttpClient provider for a client on each get() and
 * passes it to NetworkModule.provideZendeskAttachment, which wraps it in a new ZendeskAttachment;
 * a null result is rejected by Preconditions.checkNotNull.
 */
package app.di;

import com.zendesk.attachment.ZendeskAttachment;
import okhttp3.OkHttpClient;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class AttachmentFactory implements Provider<ZendeskAttachment> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> clientProvider;

  public AttachmentFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  public static AttachmentFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider) {
    return new AttachmentFactory(module, clientProvider);
  }

  public static ZendeskAttachment provideZendeskAttachment(NetworkModule instance,
      OkHttpClient client) {
    return Preconditions.checkNotNull(instance.provideZendeskAttachment(client));
  }

  @Override
  public ZendeskAttachment get() {
    // Whether attachments share one client depends on the client provider, since
    // NetworkModule.provideHttpClient itself creates a new OkHttpClient per call.
    return provideZendeskAttachment(module, clientProvider.get());
  }
}
