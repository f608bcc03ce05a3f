/*
 * Dagger factory that builds an AttachmentsViewModel from the AttachmentFiles its provider yields.
 * get asks the provider again on each call, so every call builds a new view model.
 */
package chat2;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AttachmentsViewModelFactory implements Factory<AttachmentsViewModel> {
  private final Provider<AttachmentFiles> delegate;

  public AttachmentsViewModelFactory(Provider<AttachmentFiles> delegate) {
    this.delegate = delegate;
  }

  public static AttachmentsViewModelFactory create(Provider<AttachmentFiles> delegate) {
    return new AttachmentsViewModelFactory(delegate);
  }

  /**
   * Builds the view model directly from an AttachmentFiles the caller already holds.
   */
  public static AttachmentsViewModel newInstance(AttachmentFiles config) {
    return new AttachmentsViewModel(config);
  }

  @Override
  public AttachmentsViewModel get() {
    return newInstance(delegate.get());
  }
}
