/*
 * Copies an input stream into an output stream through one reusable buffer and returns the number
 * of bytes copied. A companion entry point picks the buffer size from a bit mask, and checked
 * exceptions are rethrown unchecked.
 */
package io.streams;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.jvm.internal.Intrinsics;

public final class StreamsKt {
    public static final long copyTo(InputStream inputStream, OutputStream outputStream, int bufferSize) {
        try {
            Intrinsics.checkNotNullParameter(inputStream, "<this>");
            Intrinsics.checkNotNullParameter(outputStream, "out");

            byte[] buffer = new byte[bufferSize];
            int read = inputStream.read(buffer);
            long copied = 0;

            // The loop ends only when read returns a negative value, meaning end of stream. The
            // total is kept as a long so counts past the int range are not truncated.
            while (read >= 0) {
                outputStream.write(buffer, 0, read);
                copied += (long)read;
                read = inputStream.read(buffer);
            }

            return copied;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static long copyTo$default(InputStream inputStream, OutputStream outputStream, int bufferSize, int mask, Object marker) {
        int size;
        // The bit with value 2 marks bufferSize as omitted. For example, mask 2 copies through an
        // 8192-byte buffer whatever bufferSize holds, while mask 0 uses bufferSize as given.
        if ((mask & 2) != 0) {
            size = 8192;
        } else {
            size = bufferSize;
        }
        return copyTo(inputStream, outputStream, size);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
