package chat2;

import attachments.AttachmentsStore;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class ChatServiceProvider implements Factory<ChatConfig> {
  private final Provider<AttachmentsStore> delegate;

  public ChatServiceProvider(Provider<AttachmentsStore> delegate) {
    this.delegate = delegate;
  }

  public static ChatServiceProvider create(Provider<AttachmentsStore> delegate) {
    return new ChatServiceProvider(delegate);
  }

  public static ChatConfig newInstance(AttachmentsStore store) {
    return new ChatConfig(store);
  }

  @Override
  public ChatConfig get() {
    return newInstance(delegate.get());
  }
}
