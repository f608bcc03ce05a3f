/*
 * Dagger factory for CoroutineDispatchers: get() builds a new instance on each call, while
 * create() always returns one shared factory held by the nested holder class.
 */
package coroutines;

import dagger.internal.Factory;

/**
 * Factory for the injectable CoroutineDispatchers constructor; it has no dependencies, so one
 * shared factory instance serves every caller.
 */
public final class CoroutineDispatchersFactory implements Factory<CoroutineDispatchers> {

    public static CoroutineDispatchersFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static CoroutineDispatchers newInstance() {
        return new CoroutineDispatchers();
    }

    @Override
    public CoroutineDispatchers get() {
        return newInstance();
    }

    /**
     * The holder class is loaded on the first create() call, so the JVM builds INSTANCE lazily and
     * only once.
     */
    private static final class InstanceHolder {
        private static final CoroutineDispatchersFactory INSTANCE = new CoroutineDispatchersFactory();
    }
}
