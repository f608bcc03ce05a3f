/*
 * Looks up an account from an email address and exposes the raw retrofit2 Response.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.lookup.AccountLookup;

import retrofit2.Response;

import rx.Observable;

public interface ResolveProvider {
    Observable<Response<AccountLookup>> lookupAccount(String email);
}
