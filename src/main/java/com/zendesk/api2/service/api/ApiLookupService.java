/*
 * Declares the account lookup on the mobile endpoint, sent without an Authorization header. It
 * comes in a body-only form and in a Response form that also exposes the status and headers.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.AccountLookupWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;

import retrofit2.Response;

public interface ApiLookupService {

    @GET("/api/mobile/account/lookup.json")
    ZendeskTask<AccountLookupWrapper> lookupAccount();

    @GET("/api/mobile/account/lookup.json")
    ZendeskTask<Response<AccountLookupWrapper>> lookupAccountResponse();
}
