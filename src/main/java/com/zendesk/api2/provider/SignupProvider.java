package com.zendesk.api2.provider;

import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.api2.model.signup.SignupResponse;
import com.zendesk.api2.task.ZendeskTask;

/**
 * Creates a new Zendesk account.
 */
public interface SignupProvider {
    /**
     * The payload is sent as given, and the outcome, a status and a message, arrives through the
     * returned ZendeskTask.
     */
    ZendeskTask<SignupResponse> signup(SignupPayload signupPayload);
}
