/*
 * Adds a suppressed exception to a throwable by calling Throwable.addSuppressed through
 * reflection. The method is looked up once when the nested holder class initializes, so the helper
 * does nothing if no such method is found. Whatever the reflective call throws,
 * InvocationTargetException included, is rethrown unchanged without wrapping. It also hands out a
 * RandomProvider as a Random.
 */
package zopim.util.exception;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import random.RandomProvider;
import kotlin.random.Random;

import java.lang.reflect.Method;

public class SuppressionHelper {

     /**
      * The static fields are resolved on the first access to this class.
      */
     private static final class ThrowableMethods {
          public static final ThrowableMethods INSTANCE = new ThrowableMethods();
          public static final Method addSuppressedMethod;
          public static final Method getSuppressedMethod;

          static {
               // getMethods lists public methods, including inherited ones.
               final Method[] throwableMethods = Throwable.class.getMethods();
               Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");

               // first addSuppressed method taking a single Throwable parameter
               Method foundAddSuppressed = null;
               for (Method method : throwableMethods) {
                    if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                         Class[] parameterTypes = method.getParameterTypes();
                         Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                         // singleOrNull gives null unless there is exactly one parameter, so only
                         // addSuppressed(Throwable) matches.
                         if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                              foundAddSuppressed = method;
                              break;
                         }
                    }
               }
               // Stays null when no method matched.
               addSuppressedMethod = foundAddSuppressed;

               Method foundGetSuppressed = null;
               for (Method method : throwableMethods) {
                    // Matched by name alone; the first method found is kept.
                    if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                         foundGetSuppressed = method;
                         break;
                    }
               }
               getSuppressedMethod = foundGetSuppressed;
          }
     }

     public Random createStrategy() {
          // Each call returns a new RandomProvider.
          return new RandomProvider();
     }

     public void addSuppressed(Throwable cause, Throwable exception) {
          try {
               // A null argument fails here, and that exception goes through rethrow too.
               Intrinsics.checkNotNullParameter(cause, "cause");
               Intrinsics.checkNotNullParameter(exception, "exception");
               final Method addSuppressedMethod = ThrowableMethods.addSuppressedMethod;
               if (addSuppressedMethod != null) {
                    // invoke wraps anything addSuppressed throws, such as self-suppression, in
                    // InvocationTargetException.
                    addSuppressedMethod.invoke(cause, exception);
               }
          } catch (Throwable thrown) {
               // rethrow always throws; the throw statement only lets the compiler see that the
               // method ends here.
               throw rethrow(thrown);
          }
     }

     // Rethrows any throwable, checked or not, without wrapping it
     @SuppressWarnings("unchecked")
     private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
          // The cast is erased, so the original throwable, even a checked one, is thrown without
          // being declared.
          throw (T) thrown;
     }
}
