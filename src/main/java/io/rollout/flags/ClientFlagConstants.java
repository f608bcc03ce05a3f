/*
 * The freeze mode used by unfreeze overloads that take no Freeze argument.
 */
package io.rollout.flags;

public final class ClientFlagConstants {
    public static final Freeze DEFAULT_FREEZE = Freeze.UntilLaunch;
}
