/*
 * Implements Dispatchers with kotlinx's shared IO dispatcher, so every io() call returns that same
 * pool.
 */
package coroutines;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Default dispatchers: the shared kotlinx IO pool.
 */
public final class CoroutineDispatchers implements Dispatchers {

    public CoroutineDispatchers() {
    }

    @Override
    public CoroutineDispatcher io() {
        return kotlinx.coroutines.Dispatchers.getIO();
    }
}
