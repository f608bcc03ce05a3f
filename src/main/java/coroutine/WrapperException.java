/*
 * Unchecked exception carrying a message and an underlying cause.
 */
package coroutine;

public final class WrapperException extends RuntimeException {

    public WrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
