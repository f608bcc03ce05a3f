/*
 * Maps a sign-up response to Success when its code is 200 or 201, and otherwise to a Failure
 * holding an HttpError with that code, so a 204 counts as a failure.
 */
package com.zendesk.toolkit.android.signin;

import com.zendesk.api2.model.signup.SignupResponse;

public final class SignupResponseMapper {
    public static final SignupResponseMapper INSTANCE = new SignupResponseMapper();

    private SignupResponseMapper() {
    }

    public final SignupResult map(SignupResponse response) {
        return response.getCode() != 200 && response.getCode() != 201 ? new SignupResult.Failure(new FailureReason.HttpError(response.getCode())) : SignupResult.Success.INSTANCE;
    }

}
