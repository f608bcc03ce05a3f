/*
 * Default handler that only logs the error through the shared logger at error level; the trigger
 * argument is never used.
 */
package io.rollout.exceptions;

import io.rollout.logging.Logging;

public class UserSpaceUnhandledErrorInvokerImpl implements UserSpaceUnhandledErrorInvoker {

    @Override
    public void invoke(ExceptionTrigger exceptionTrigger, Throwable error) {
        Logging.getLogger().error("User space exception occurred, no fallback handler was set, exception ignored", error);
    }
}
