/*
 * Key for an element type derived from a base element type, letting a lookup by the base key find
 * elements of the subtype. matches checks a key against this key and against the top of the
 * base-key chain, and tryCast narrows a found element through the given safeCast function.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    // Top of the base-key chain: the base key itself unless it is an AbstractContextKey.
    private final CoroutineContext.Key<?> topKey;

    public AbstractContextKey(
            CoroutineContext.Key<B> baseKey,
            Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");

        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // For key C built on B, which is built on A, and A is not an AbstractContextKey, B's
        // topKey is A and C copies it, so C.matches(A) is true but C.matches(B) is false.
        topKey = baseKey instanceof AbstractContextKey ? ((AbstractContextKey) baseKey).topKey : baseKey;
    }

    public final boolean matches(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");

        if (key == this) {
            return true;
        } else {
            return this.topKey == key;
        }
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");

        return (E) this.safeCast.invoke(element);
    }
}
