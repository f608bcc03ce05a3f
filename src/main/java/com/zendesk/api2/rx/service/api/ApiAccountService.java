/*
 * Declares Retrofit endpoints, wrapped as RxJava Observables, that read the signed-in account's
 * configuration, its enabled features and the current user's own record. Each call passes the
 * caller-supplied Authorization value through unchanged, and nothing here builds or caches it.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.CurrentUserWrapper;
import com.zendesk.api2.model.settings.AccountConfig;
import com.zendesk.api2.model.settings.AccountFeatures;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiAccountService {
    @GET("/api/v2/account.json")
    Observable<AccountConfig> getAccountConfiguration(
            @Header("Authorization") String authorization,
            @Query("include") String include
    );

    @GET("/api/v2/account/features.json")
    Observable<AccountFeatures> getAccountFeatures(
            @Header("Authorization") String authorization
    );

    /**
     * Retrofit drops a null include from the query string, so the plain record is requested.
     */
    @GET("/api/v2/users/me.json")
    Observable<CurrentUserWrapper> getCurrentUser(
            @Header("Authorization") String authorization,
            @Query("include") String include
    );
}
