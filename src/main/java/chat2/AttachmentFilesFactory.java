/*
 * Dagger factory that builds an AttachmentFiles around the AttachmentsStore from its provider. get
 * asks the provider again on every call, so each call builds a new AttachmentFiles.
 */
package chat2;

import attachments.AttachmentsStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AttachmentFilesFactory implements Factory<AttachmentFiles> {
  private final Provider<AttachmentsStore> delegate;

  public AttachmentFilesFactory(Provider<AttachmentsStore> delegate) {
    this.delegate = delegate;
  }

  public static AttachmentFilesFactory create(Provider<AttachmentsStore> delegate) {
    return new AttachmentFilesFactory(delegate);
  }

  /**
   * Builds directly from a store the caller already holds, with no provider involved.
   */
  public static AttachmentFiles newInstance(AttachmentsStore store) {
    return new AttachmentFiles(store);
  }

  @Override
  public AttachmentFiles get() {
    return newInstance(delegate.get());
  }
}
