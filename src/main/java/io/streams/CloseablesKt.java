package io.streams;

import java.io.Closeable;

import c3.a_2;

public final class CloseablesKt {
    /**
     * A null closeable is a no-op. With no prior cause, a close failure propagates. With a cause,
     * the close failure goes to a_2.a with it and is swallowed, so the caller's original exception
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
                        a_2.a(cause, closeThr);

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
