/*
 * Implements sign-in, two-step verification and logout on top of an ApiAuthenticationService
 * created once from the adapter. Sign-in methods pack their arguments into a request or Device
 * object. Each method then either returns the service's task directly or wraps a blocking execute
 * call in a new ZendeskTask, passing that task's cancellation signal through. The Response
 * variants rebuild the result around the same raw HTTP response, keeping status and headers: on
 * success they swap in the body or the Authentication inside it, and on failure they copy the
 * error body. Unlike the other providers it never reads the stored authentication token.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.authentication.Device;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.internal.GoogleAuthenticationRequest;
import com.zendesk.api2.model.internal.TwoStepVerificationRequest;
import com.zendesk.api2.model.internal.ZendeskAuthenticationRequest;
import com.zendesk.api2.provider.AuthenticationProvider;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.service.api.ApiAuthenticationService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.Response;

public class DefaultAuthenticationProvider extends BaseProvider implements AuthenticationProvider {
    /**
     * Created once in the constructor and shared by every task this provider returns.
     */
    private final ApiAuthenticationService service;

    /**
     * The adapter is used only here; the provider keeps the created service, not the adapter.
     */
    public DefaultAuthenticationProvider(ApiAdapter adapter) {
        service = adapter.create(ApiAuthenticationService.class);
    }

    @Override
    public ZendeskTask<AuthenticationWrapper> authenticateWithZendeskCredentials(final String clientId, final String email,
                                                                                 final String password, final String deviceName, final String deviceId) {
        // Built immediately. The service's own task is returned without extra wrapping, so the
        // result is the AuthenticationWrapper as parsed.
        ZendeskAuthenticationRequest request = new ZendeskAuthenticationRequest(
                clientId, email, password, deviceName, deviceId);
        return service.loginWithZendeskCredentials(request);
    }

    @Override
    public ZendeskTask<Response<AuthenticationWrapper>> authenticateWithZendeskCredentialsResponse(String clientId,
                                                                                                   String email,
                                                                                                   String password,
                                                                                                   String deviceName,
                                                                                                   String deviceId) {
        // Built here, before the task exists, and captured by the anonymous Task below.
        ZendeskAuthenticationRequest authenticationRequest = new ZendeskAuthenticationRequest(clientId, email, password, deviceName, deviceId);
        return ZendeskTask.from(new Task<Response<AuthenticationWrapper>>() {
            @Override
            public Response<AuthenticationWrapper> call(CancellationSignal cancellationSignal) throws Exception {
                // Blocks while the call runs, and the task's cancellation signal is handed on to
                // the service call.
                Response<AuthenticationWrapper> response = service.loginWithZendeskCredentialsResponse(authenticationRequest)
                        .execute(cancellationSignal);
                // On success the body is kept as is and the raw response reused, so status and
                // headers reach the caller unchanged. For example, a 200 carrying a wrapper comes
                // back as a 200 with that same wrapper.
                if (response.isSuccessful()) {
                    return Response.success(response.body(), response.raw());
                }
                // On failure the error body and raw response are handed on, and body() on the
                // result is null, as with any retrofit2 error Response.
                return Response.error(response.errorBody(), response.raw());
            }
        });
    }

    @Override
    public ZendeskTask<Authentication> authenticateWithGoogleCredentials(final String clientId,
                                                                         final String email,
                                                                         final String googleAuthenticationToken,
                                                                         final String deviceName,
                                                                         final String deviceId) {

        // Unlike the credential variant above, the request is built inside the task, when the task
        // runs.
        return ZendeskTask.from(new Task<Authentication>() {
            @Override
            public Authentication call(CancellationSignal cancellationSignal) throws Exception {
                GoogleAuthenticationRequest request = new GoogleAuthenticationRequest(
                        clientId, email, googleAuthenticationToken, deviceName, deviceId);

                // Any exception from execute propagates out of call. On success only the
                // Authentication inside the wrapper is returned.
                AuthenticationWrapper wrapper = service.loginWithGoogleCredentials(request).execute(cancellationSignal);
                return wrapper.getAuthentication();
            }
        });
    }

    @Override
    public ZendeskTask<Response<Authentication>> authenticateWithGoogleCredentialsResponse(final String clientId,
                                                                                           final String email,
                                                                                           final String googleAuthenticationToken,
                                                                                           final String deviceName,
                                                                                           final String deviceId) {
        final GoogleAuthenticationRequest googleAuthenticationRequest = new GoogleAuthenticationRequest(clientId, email, googleAuthenticationToken, deviceName, deviceId);
        // The request is built eagerly and marked final so the anonymous Task can capture it.
        return ZendeskTask.from(new Task<Response<Authentication>>() {
            @Override
            public Response<Authentication> call(CancellationSignal cancellationSignal) throws Exception {
                Response<AuthenticationWrapper> response = service.loginWithGoogleCredentialsResponse(googleAuthenticationRequest)
                        .execute(cancellationSignal);
                if (response.isSuccessful()) {
                    // Unwraps the Authentication from the successful body while keeping the raw
                    // response. An error response keeps its error body and raw response, so the
                    // caller can still read the status code.
                    return Response.success(response.body().getAuthentication(), response.raw());
                } else {
                    return Response.error(response.errorBody(), response.raw());
                }
            }
        });
    }

    @Override
    public ZendeskTask<Response<Authentication>> authenticateWithPlayServices(final String clientId,
                                                                              final String email,
                                                                              final String googleJwtToken,
                                                                              final String deviceName,
                                                                              final String deviceId) {
        return ZendeskTask.from(new Task<Response<Authentication>>() {
            @Override
            public Response<Authentication> call(CancellationSignal cancellationSignal) throws Exception {
                GoogleAuthenticationRequest request = new GoogleAuthenticationRequest(
                        clientId, email, googleJwtToken, deviceName, deviceId);

                // Same flow as the Google Response variant, but through the Play Services endpoint
                // with the JWT in the token slot.
                Response<AuthenticationWrapper> response = service.loginWithPlayServices(request).execute(cancellationSignal);
                if (response.isSuccessful()) {
                    return Response.success(response.body().getAuthentication(), response.raw());
                } else {
                    return Response.error(response.errorBody(), response.raw());
                }
            }
        });
    }

    @Override
    public ZendeskTask<Authentication> sendSecondFactorAuthentication(final String clientId,
                                                                      final String userId,
                                                                      final String password,
                                                                      final String deviceName,
                                                                      final String deviceId) {
        return ZendeskTask.from(new Task<Authentication>() {
            @Override
            public Authentication call(CancellationSignal cancellationSignal) throws Exception {
                // Device name and id travel as a Device object, passed beside the user id,
                // password and client id as separate arguments rather than inside one request
                // body.
                Device device = new Device(deviceName, deviceId);
                AuthenticationWrapper wrapper = service.sendSecondFactorAuthentication(
                        userId, password, clientId, device).execute(cancellationSignal);
                return wrapper.getAuthentication();
            }
        });
    }

    @Override
    public ZendeskTask<Response<Authentication>> sendSecondFactorAuthenticationResponse(String clientId,
                                                                                         String userId,
                                                                                         String code,
                                                                                         String deviceName,
                                                                                         String deviceId,
                                                                                         Boolean trustDevice) {
        // Device and request are built before the task, so trustDevice, even when null, is fixed
        // at the moment this method is called.
        Device device = new Device(deviceName, deviceId);
        final TwoStepVerificationRequest request = new TwoStepVerificationRequest(device, trustDevice);
        // A lambda takes the place of the anonymous Task used elsewhere, with the same
        // unwrap-on-success and error-body-on-failure flow.
        return ZendeskTask.from(cancellationSignal -> {
            Response<AuthenticationWrapper> response = service.sendSecondFactorAuthenticationResponse(
                    userId, code, clientId, request).execute(cancellationSignal);
            if (response.isSuccessful()) {
                return Response.success(response.body().getAuthentication(), response.raw());
            } else {
                return Response.error(response.errorBody(), response.raw());
            }
        });
    }

    @Override
    public ZendeskTask<Void> logout(String deviceId) {
        // Returns the service's task directly; nothing is unwrapped.
        return service.logout(deviceId);
    }
}
