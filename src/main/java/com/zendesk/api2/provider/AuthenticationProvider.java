/*
 * Declares sign-in, two-step verification and logout, each returned as a ZendeskTask that does its
 * work only when run. Most operations come in pairs: one yields the parsed body, the other a
 * retrofit2 Response, so callers can read the status code and error body themselves. Every sign-in
 * call takes a client id, device name and device id alongside the credential, and the default
 * implementation packs these into a request object.
 */
package com.zendesk.api2.provider;

import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.Response;

public interface AuthenticationProvider {
    /**
     * Yields the whole AuthenticationWrapper, not the Authentication inside it, unlike the Google
     * and second-factor methods.
     */
    ZendeskTask<AuthenticationWrapper> authenticateWithZendeskCredentials(String clientId,
                                                                          String email,
                                                                          String password,
                                                                          String deviceName,
                                                                          String deviceId);

    /**
     * Takes the same inputs as above. A rejected login can be told apart by isSuccessful() and
     * errorBody() on the Response.
     */
    ZendeskTask<Response<AuthenticationWrapper>> authenticateWithZendeskCredentialsResponse(String clientId,
                                                                                            String email,
                                                                                            String password,
                                                                                            String deviceName,
                                                                                            String deviceId);

    /**
     * The default implementation sends googleAuthenticationToken in the same request slot that the
     * Play Services variant fills with a JWT.
     */
    ZendeskTask<Authentication> authenticateWithGoogleCredentials(String clientId,
                                                                  String email,
                                                                  String googleAuthenticationToken,
                                                                  String deviceName,
                                                                  String deviceId);

    ZendeskTask<Response<Authentication>> authenticateWithGoogleCredentialsResponse(String clientId,
                                                                                    String email,
                                                                                    String googleAuthenticationToken,
                                                                                    String deviceName,
                                                                                    String deviceId);

    /**
     * Has no body-only twin and returns only the Response form.
     */
    ZendeskTask<Response<Authentication>> authenticateWithPlayServices(String clientId,
                                                                       String email,
                                                                       String googleJwtToken,
                                                                       String deviceName,
                                                                       String deviceId);

    /**
     * The third argument is named password here but code in the Response variant. Both are passed
     * to the service in the same position.
     */
    ZendeskTask<Authentication> sendSecondFactorAuthentication(String clientId,
                                                               String userId,
                                                               String password,
                                                               String deviceName,
                                                               String deviceId);

    /**
     * trustDevice is a boxed Boolean, so null is accepted and handed to the request as is.
     */
    ZendeskTask<Response<Authentication>> sendSecondFactorAuthenticationResponse(String clientId,
                                                                                 String userId,
                                                                                 String code,
                                                                                 String deviceName,
                                                                                 String deviceId,
                                                                                 Boolean trustDevice);

    /**
     * Takes only the device id, with no token or client id.
     */
    ZendeskTask<Void> logout(String deviceId);
}
