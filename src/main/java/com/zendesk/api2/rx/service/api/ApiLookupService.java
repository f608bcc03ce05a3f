/*
 * Single Retrofit endpoint that looks up account details without any Authorization header. It
 * returns the raw Response so the status code stays visible.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.AccountLookupWrapper;

import retrofit2.http.GET;
import retrofit2.Response;

import rx.Observable;

public interface ApiLookupService {
    @GET("/api/mobile/account/lookup.json")
    Observable<Response<AccountLookupWrapper>> lookupAccount();
}
