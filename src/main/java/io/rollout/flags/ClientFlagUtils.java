/*
 * Static helpers that apply freeze and override settings to a flag only when it implements the
 * matching interface, and do nothing otherwise. The class also holds a name check and an exception
 * helper.
 */
package io.rollout.flags;

public final class ClientFlagUtils {
    public static void setFreeze(RoxStringBase baseFlag, Freeze freeze) {
        if (baseFlag instanceof Freezable) {
            ((Freezable) baseFlag).freeze(freeze);
        }
    }

    public static void unfreezeFlag(RoxStringBase baseFlag, Freeze freeze) {
        if (baseFlag instanceof Freezable) {
            ((Freezable) baseFlag).unfreeze(freeze);
        }
    }

    public static void setOverrides(RoxStringBase baseFlag, FlagOverrides overrides) {
        if (baseFlag instanceof Overridable) {
            ((Overridable) baseFlag).setOverrides(overrides);
        }
    }

    public static void checkFlagName(String name) {
        if (name == null) {
            throw new IllegalArgumentException("flag name cannot be null");
        }
    }
    /**
     * Checked exceptions are wrapped in RuntimeException so callers need no throws clause;
     * unchecked ones are rethrown unchanged.
     */
    public static void handleUncheckedException(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException)e;
        } else {
            throw new RuntimeException(e);
        }
    }
}
