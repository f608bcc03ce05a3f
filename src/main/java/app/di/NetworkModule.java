/*
 * Builds HTTP pieces: a new OkHttpClient on each call, and a ZendeskAttachment around whichever
 * client is passed in.
 */
package app.di;

import com.zendesk.attachment.ZendeskAttachment;
import okhttp3.OkHttpClient;

public class NetworkModule {

  OkHttpClient provideHttpClient() {
    return new OkHttpClient();
  }

  ZendeskAttachment provideZendeskAttachment(OkHttpClient client) {
    return new ZendeskAttachment(client);
  }
}
