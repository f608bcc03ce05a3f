/*
 * Performs the login flows, second-factor verification and logout through an
 * ApiAuthenticationService from the adapter. Unlike the other providers, each method returns the
 * Retrofit Response, so callers can inspect the HTTP status and error bodies. The map step
 * rebuilds that Response around the same raw response. On success it keeps either the whole
 * wrapper or only the Authentication inside it. None of these methods reads the provider's stored
 * authentication token; credentials and tokens all arrive as arguments.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.authentication.Authentication;
import com.zendesk.api2.model.authentication.Device;
import com.zendesk.api2.model.internal.AuthenticationWrapper;
import com.zendesk.api2.model.internal.GoogleAuthenticationRequest;
import com.zendesk.api2.model.internal.ZendeskAuthenticationRequest;
import com.zendesk.api2.rx.provider.AuthenticationProvider;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.service.api.ApiAuthenticationService;

import retrofit2.Response;

import rx.functions.Func1;
import rx.Observable;

/**
 * Default RX implementation of the {@link AuthenticationProvider}
 */
public class DefaultAuthenticationProvider extends BaseProvider implements AuthenticationProvider {

    private final ApiAuthenticationService service;

    public DefaultAuthenticationProvider(final ApiAdapter adapter) {
        service = adapter.create(ApiAuthenticationService.class);
    }

    @Override
    public Observable<Response<AuthenticationWrapper>> authenticateWithZendeskCredentials(final String username, final
    String password, final String clientId, final String clientSecret, String deviceId) {

        // Bundles the five arguments, including the device id, into the request object sent to the
        // service.
        ZendeskAuthenticationRequest request = new ZendeskAuthenticationRequest(username, password, clientId,
                clientSecret, deviceId);

        return service.loginWithZendeskCredentials(request).map
                (new Func1<Response<AuthenticationWrapper>, Response<AuthenticationWrapper>>() {

                    @Override
                    public Response<AuthenticationWrapper> call(Response<AuthenticationWrapper> wrapperResponse) {
                        // On success the whole AuthenticationWrapper stays as the body; this is
                        // the only login that does not unwrap it. The error branch passes the
                        // error body on unchanged. Retrofit's Response.error accepts it because
                        // the raw response is known to be unsuccessful here.
                        if(wrapperResponse.isSuccessful()) {
                            return Response.success(wrapperResponse.body(), wrapperResponse.raw());
                        } else {
                            return Response.error(wrapperResponse.errorBody(), wrapperResponse.raw());
                        }
                    }
                });
    }

    @Override
    public Observable<Response<Authentication>> authenticateWithGoogleCredentials(final String googleId, final
    String googleToken, final String userGivenApiToken, final String userGivenDeviceName, String userGivenDeviceId) {

        GoogleAuthenticationRequest request = new GoogleAuthenticationRequest(googleId, googleToken,
                userGivenApiToken, userGivenDeviceName, userGivenDeviceId);

        return service.loginWithGoogleCredentials(request).map
                (new Func1<Response<AuthenticationWrapper>, Response<Authentication>>() {

                    @Override
                    public Response<Authentication> call(Response<AuthenticationWrapper> wrapperResponse) {
                        if(wrapperResponse.isSuccessful()) {
                            // On success the body is assumed to be non-null; a missing body would
                            // throw inside map and reach the subscriber as onError. Only the
                            // Authentication is kept from the wrapper.
                            return Response.success((wrapperResponse.body().getAuthentication()), wrapperResponse.raw());
                        } else {
                            return Response.error(wrapperResponse.errorBody(), wrapperResponse.raw());
                        }
                    }
                });
    }

    @Override
    public Observable<Response<Authentication>> authenticateWithPlayServices(final String googleId, final String
            googleToken, final String userGivenApiToken, final String userGivenDeviceName, String
      userGivenDeviceId) {

        // Built the same way as in the googleId login above; only the service endpoint differs.
        GoogleAuthenticationRequest request = new GoogleAuthenticationRequest(googleId, googleToken,
                userGivenApiToken, userGivenDeviceName, userGivenDeviceId);

        return service.loginWithPlayServices(request).map
                (new Func1<Response<AuthenticationWrapper>, Response<Authentication>>() {

                    @Override
                    public Response<Authentication> call(Response<AuthenticationWrapper> wrapperResponse) {
                        if(wrapperResponse.isSuccessful()) {
                            return Response.success((wrapperResponse.body().getAuthentication()), wrapperResponse.raw());
                        } else {
                            return Response.error(wrapperResponse.errorBody(), wrapperResponse.raw());
                        }
                    }
                });
    }

    @Override
    public Observable<Response<Authentication>> sendSecondFactorAuthentication(final String secondFactorKey, final
    String usersAuthenticationToken, final String cachedTokenForPostingToUserAndCountingAsDeviceId, final String
            deviceName, String uuid) {

        // The device name and uuid travel to the service as one Device object alongside the key.
        Device device = new Device(deviceName, uuid);

        // The argument order differs from the parameter order. The service takes the user's token
        // first, then the cached token, then the second factor key, then the device.
        return service.sendSecondFactorAuthentication(usersAuthenticationToken,
                cachedTokenForPostingToUserAndCountingAsDeviceId, secondFactorKey,
                device).map(
                new Func1<Response<AuthenticationWrapper>, Response<Authentication>>() {

                    @Override
                    public Response<Authentication> call(Response<AuthenticationWrapper> wrapperResponse) {
                        // Same unwrapping as in the googleId logins: success yields the
                        // Authentication, and failure keeps the error body and raw response.
                        if(wrapperResponse.isSuccessful()) {
                            return Response.success((wrapperResponse.body().getAuthentication()), wrapperResponse.raw());
                        } else {
                            return Response.error(wrapperResponse.errorBody(), wrapperResponse.raw());
                        }
                    }
                });
    }

    @Override
    public Observable<Void> logout(String token) {
        // The token to revoke is the one passed in, not a stored token, and the service's
        // Observable is returned unchanged.
        return service.logout(token);
    }
}
