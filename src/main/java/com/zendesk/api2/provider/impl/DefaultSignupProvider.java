/*
 * Submits a signup payload through ApiSignupService and reports the outcome as a SignupResponse
 * built from the HTTP status code and message, with no parsed body. It doesn't extend
 * BaseProvider; the authorization token comes from the constructor instead.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.signup.SignupPayload;
import com.zendesk.api2.model.signup.SignupResponse;
import com.zendesk.api2.provider.SignupProvider;
import com.zendesk.api2.service.api.ApiSignupService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.Response;

public class DefaultSignupProvider implements SignupProvider {

    private final ApiSignupService service;
    /**
     * Fixed at construction and sent with every signup, unlike BaseProvider subclasses, which read
     * the token each time.
     */
    private final String authorizationToken;

    public DefaultSignupProvider(ApiAdapter adapter, String authorizationToken) {
        service = adapter.create(ApiSignupService.class);
        this.authorizationToken = authorizationToken;
    }

    @Override
    public ZendeskTask<SignupResponse> signup(final SignupPayload signupPayload) {
        return ZendeskTask.from(new Task<SignupResponse>() {
            @Override
            public SignupResponse call(CancellationSignal cancellationSignal) throws Exception {
                // Blocking call; the status code and message are handed to SignupResponse.
                Response<Object> response = service.signup(authorizationToken, signupPayload).execute();
                // No success check is made, so whatever status the response carries, for example
                // 422, becomes SignupResponse(422, message).
                return new SignupResponse(response.code(), response.message());
            }
        });
    }
}
