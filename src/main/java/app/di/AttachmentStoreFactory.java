package app.di;

import android.app.Application;
import app.socket.credentials.CredentialStore;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies a CredentialStore from AppModule2, building a new CredentialStoreImpl around the
 * Application per call.
 */
public final class AttachmentStoreFactory implements Provider<CredentialStore> {
  private final AppModule2 module;

  private final Provider<Application> applicationProvider;

  public AttachmentStoreFactory(AppModule2 module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static AttachmentStoreFactory create(AppModule2 module,
      Provider<Application> applicationProvider) {
    return new AttachmentStoreFactory(module, applicationProvider);
  }

  public static CredentialStore provideAttachmentStore(AppModule2 instance,
      Application application) {
    // Fails fast if the store is null.
    return Preconditions.checkNotNull(instance.provideAttachmentStore(application));
  }

  @Override
  public CredentialStore get() {
    return provideAttachmentStore(module, applicationProvider.get());
  }
}
