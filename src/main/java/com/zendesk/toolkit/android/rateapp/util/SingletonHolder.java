/*
 * Lazily builds one shared value from a supplied creator on the first getInstance call, using
 * double-checked locking on a volatile field so concurrent callers get the same instance.
 */
package com.zendesk.toolkit.android.rateapp.util;

import kotlin.jvm.functions.Function0;

public class SingletonHolder<T> {

    private final Function0<T> creator;
    private volatile T instance;

    public SingletonHolder(Function0<? extends T> creator) {
        //noinspection unchecked
        this.creator = (Function0<T>) creator;
    }

    public final T getInstance() {
        T i = instance;
        if (i != null) {
            return i;
        }

        synchronized (this) {
            i = instance;
            // If the creator returns null the field stays empty, so the creator runs again on the
            // next call.
            if (i == null) {
                i = instance = creator.invoke();
            }
            return i;
        }
    }
}
