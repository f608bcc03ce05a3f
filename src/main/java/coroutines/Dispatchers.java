package coroutines;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Coroutine dispatchers handed to the classes that switch threads, so they can be replaced as one.
 */
public interface Dispatchers {

    /**
     * Dispatcher for blocking file and network work.
     */
    CoroutineDispatcher io();
}
