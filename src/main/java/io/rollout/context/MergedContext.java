/*
 * Layers two contexts on each lookup without copying either one, and either of them may be null.
 */
package io.rollout.context;

/**
 * A context that reads from the call's local context first and falls back to the global one.
 */
public class MergedContext implements Context {
    private final Context globalContext;
    private final Context localContext;

    public MergedContext(Context globalContext, Context localContext) {
        this.globalContext = globalContext;
        this.localContext = localContext;
    }

    @Override
    public Object get(String key) {
        // Local wins only with a non-null value, so a key set to null locally still reads the
        // global value: if local has no "user" and global has "u1", get returns "u1".
        if (localContext != null) {
            Object value = localContext.get(key);
            if (value != null) {
                return value;
            }
        }
        return globalContext != null ? globalContext.get(key) : null;
    }
}
