/*
 * Converts objects to and from Base64 text using Java serialization over an okio Buffer.
 */
package com.zendesk.toolkit.android.signin;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import okio.Buffer;
import okio.ByteString;

final class Base64Parser {
    private Base64Parser() {}

    /**
     * Decodes the Base64, deserializes one object and casts it to type; an object of another class
     * throws ClassCastException from the cast.
     */
    static <T> T parseFromBase64(String base64Data, Class<T> type) throws IOException, ClassNotFoundException, ClassCastException {
        Buffer buffer = new Buffer();
        buffer.write(ByteString.decodeBase64(base64Data));
        ObjectInputStream objectInputStream = new ObjectInputStream(buffer.inputStream());
        Object o = objectInputStream.readObject();
        objectInputStream.close();
        return type.cast(o);
    }

    static String parseToBase64(Object o) throws IOException {
        Buffer buffer = new Buffer();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(buffer.outputStream());
            objectOutputStream.writeObject(o);
            // The stream is closed before reading so its buffered bytes are flushed into the
            // Buffer; the second close in finally then has no further effect.
            objectOutputStream.close();
            return buffer.readByteString().base64();
        } finally {
            if (objectOutputStream != null) {
                objectOutputStream.close();
            }
        }
    }
}
