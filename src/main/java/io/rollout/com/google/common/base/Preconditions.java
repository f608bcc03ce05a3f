/*
 * Static argument checks that throw on failure. Both checkNotNull forms return the reference
 * unchanged when it is non-null, so a check can sit inside an assignment or constructor call, as
 * in Optional.of. checkArgument throws IllegalArgumentException when its condition is false.
 */
package io.rollout.com.google.common.base;

public final class Preconditions
{

    public static <T> T checkNotNull(T reference)
    {
        if (reference == null)
        {
            throw new NullPointerException();
        } else
        {
            return reference;
        }
    }

    public static <T> T checkNotNull(T reference, Object errorMessage)
    {
        if (reference == null)
        {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(errorMessage));
        } else
        {
            return reference;
        }
    }

    public static void checkArgument(boolean expression, Object errorMessage)
    {
        if (!expression)
        {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        } else
        {
            return;
        }
    }

}
