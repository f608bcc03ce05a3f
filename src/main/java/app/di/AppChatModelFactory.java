/*
 * Exposes AppModule2's chat model binding as a static call that fails with an exception if the
 * module returns null.
 */
package app.di;

import android.app.Application;
import com.zopim.model.ChatModel;
import dagger.internal.Preconditions;

public final class AppChatModelFactory {

  public static ChatModel provideChatModel(AppModule2 instance, Application application) {
    return Preconditions.checkNotNull(instance.provideChatModel(application));
  }
}
