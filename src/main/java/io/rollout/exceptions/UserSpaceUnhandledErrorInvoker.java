/*
 * Callback that receives an error together with an ExceptionTrigger value.
 */
package io.rollout.exceptions;

public interface UserSpaceUnhandledErrorInvoker {
    void invoke(ExceptionTrigger exceptionTrigger, Throwable error);
}
