package transport;

import dagger.internal.Factory;

/**
 * Creates ListenerHubImpl; its request factory is set afterwards by {@link ListenerHubInjector}.
 */
public final class ListenerHubImplFactory implements Factory<ListenerHubImpl> {

  public static ListenerHubImplFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ListenerHubImpl newInstance() {
    return new ListenerHubImpl();
  }

  @Override
  public ListenerHubImpl get() {
    return newInstance();
  }

  private static final class InstanceHolder {
    private static final ListenerHubImplFactory INSTANCE = new ListenerHubImplFactory();
  }
}
