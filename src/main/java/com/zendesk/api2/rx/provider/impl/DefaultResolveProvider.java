/*
 * Looks up account details through ApiLookupService and returns the Retrofit Response so callers
 * can see the HTTP outcome. No authentication token is sent, and the service call takes no
 * arguments.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.AccountLookupWrapper;
import com.zendesk.api2.model.lookup.AccountLookup;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.ResolveProvider;
import com.zendesk.api2.rx.service.api.ApiLookupService;

import retrofit2.Response;

import rx.functions.Func1;
import rx.Observable;

/**
 * Provides easy access to the account lookup service
 */
public class DefaultResolveProvider extends BaseProvider implements ResolveProvider {

    private final ApiLookupService lookupService;

    public DefaultResolveProvider(ApiAdapter adapter) {
        lookupService = adapter.create(ApiLookupService.class);
    }

    @Override
    public Observable<Response<AccountLookup>> lookupAccount(String accountSubdomain) {
        return lookupService.lookupAccount().map(new Func1<Response<AccountLookupWrapper>, Response<AccountLookup>>() {
            @Override
            public Response<AccountLookup> call(Response<AccountLookupWrapper> accountLookupWrapperResponse) {
                // A successful response is rebuilt around the AccountLookup inside the wrapper,
                // keeping the raw response, and an unsuccessful one keeps its error body. A
                // successful response with no body would throw inside map and arrive as onError.
                if(accountLookupWrapperResponse.isSuccessful()) {
                    return Response.success(accountLookupWrapperResponse.body().getLookup(), accountLookupWrapperResponse.raw());
                } else {
                    return Response.error(accountLookupWrapperResponse.errorBody(), accountLookupWrapperResponse.raw());
                }
            }
        });
    }
}
