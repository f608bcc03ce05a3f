/*
 * Retrofit service for one POST to /auth/api/mobile/sso that sends the given Authorization header
 * and the subdomain as client_id, and emits the returned JweToken.
 */
package com.zendesk.toolkit.android.signin;

import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

interface AuthenticationExchangeService {

    @POST("/auth/api/mobile/sso")
    Observable<JweToken> exchangeZendeskTokenByApplicationToken(
            @Header("Authorization") String authenticationBearer,
            @Query("client_id") String subdomain);
}
