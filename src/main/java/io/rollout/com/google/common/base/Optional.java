/*
 * Abstract holder for a value that may be missing. absent() delegates to
 * AbsentOptional.instance(), and of() wraps a reference in PresentOptional after rejecting null.
 * Subclasses define get and isPresent.
 */
package io.rollout.com.google.common.base;

import io.rollout.internal.AbsentOptional;
import io.rollout.internal.PresentOptional;

import java.io.Serializable;

public abstract class Optional<T>
    implements Serializable
{

    protected Optional()
    {
    }

    public static <T> Optional<T> absent()
    {
        return AbsentOptional.instance();
    }

    public static <T> Optional<T> of(T reference)
    {
        return new PresentOptional<T>(Preconditions.checkNotNull(reference));
    }
    
    public abstract T get();
    
    public abstract boolean isPresent();

}
