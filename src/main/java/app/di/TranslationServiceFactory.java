/*
 * Static helper that passes a TranslationServiceImpl to AppModule2.provideTranslationService and
 * returns the module's result after a null check.
 */
package app.di;

import app.chat.session.TranslationService;
import app.chat.session.TranslationServiceImpl;
import dagger.internal.Preconditions;

public final class TranslationServiceFactory {

  /**
   * Returns the implementation passed in; null fails here.
   */
  public static TranslationService provideTranslationService(AppModule2 instance,
      TranslationServiceImpl impl) {
    return Preconditions.checkNotNull(instance.provideTranslationService(impl));
  }
}
