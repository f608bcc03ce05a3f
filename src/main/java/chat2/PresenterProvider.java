package chat2;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PresenterProvider implements Factory<ChatPresenter> {
  private final Provider<ChatConfig> delegate;

  public PresenterProvider(Provider<ChatConfig> delegate) {
    this.delegate = delegate;
  }

  public static PresenterProvider create(Provider<ChatConfig> delegate) {
    return new PresenterProvider(delegate);
  }

  public static ChatPresenter newInstance(ChatConfig config) {
    return new ChatPresenter(config);
  }

  @Override
  public ChatPresenter get() {
    return newInstance(delegate.get());
  }
}
