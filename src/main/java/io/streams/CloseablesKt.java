package io.streams;

import java.io.Closeable;

import kotlin.ExceptionsKt;

public final class CloseablesKt {
    /**
     * A null closeable is a no-op. With no prior cause, a close failure propagates. With a cause,
     * the close failure is added to it as suppressed and is swallowed, so the caller's original exception
     * stays the one thrown.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {

                if (cause == null) {
                    closeable.close();

                } else {
                    try {
                        closeable.close();

                    } catch (Throwable closeThr) {
                        // Attach the close failure to the original exception
                        ExceptionsKt.addSuppressed(cause, closeThr);

                    }
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
