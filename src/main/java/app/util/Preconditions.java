/*
 * Null check that throws NullPointerException with the given message, otherwise returns the
 * object.
 */
package app.util;

public final class Preconditions {

  public static <T> T requireNonNull(T object, String message) {
    if (object == null) throw new NullPointerException(message);
    return object;
  }
}
