/*
 * Declares the authenticated account reads as Retrofit interface methods: account configuration,
 * the current user and the account's features. Every method sends the caller's token in the
 * Authorization header. The configuration and current-user calls also take an include parameter,
 * which Retrofit leaves out when it is null.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.CurrentUserWrapper;
import com.zendesk.api2.model.settings.AccountConfig;
import com.zendesk.api2.model.settings.AccountFeatures;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ApiAccountService {

    @GET("/api/v2/account.json")
    ZendeskTask<AccountConfig> getAccountConfiguration(@Header("Authorization") String authenticationToken,
                                                       @Query("include") String includes);

    @GET("/api/v2/account/features.json")
    ZendeskTask<AccountFeatures> getAccountFeatures(@Header("Authorization") String authenticationToken);

    @GET("/api/v2/users/me.json")
    ZendeskTask<CurrentUserWrapper> getCurrentUser(@Header("Authorization") String authenticationToken,
                                                   @Query("include") String includes);
}
