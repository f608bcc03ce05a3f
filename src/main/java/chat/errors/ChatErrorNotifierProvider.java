/*
 * Dagger factory whose get hands out a new ChatErrorNotifier on every call; the factory itself is
 * a single instance created lazily through InstanceHolder.
 */
package chat.errors;

import dagger.internal.Factory;

public final class ChatErrorNotifierProvider implements Factory<ChatErrorNotifier> {

    public static ChatErrorNotifierProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static ChatErrorNotifier create() {
        return new ChatErrorNotifier();
    }

    private static final class InstanceHolder {
        private static final ChatErrorNotifierProvider INSTANCE = new ChatErrorNotifierProvider();
    }

    @Override public ChatErrorNotifier get() {
        return create();
    }
}
