package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.AccountLookupWrapper;
import com.zendesk.api2.model.lookup.AccountLookup;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.ResolveProvider;
import com.zendesk.api2.rx.service.api.ApiLookupService;

import e.m;

import rx.b.d_2;
import rx.e_2;

/**
 * Provides easy access to the account lookup service
 */
public class DefaultResolveProvider extends BaseProvider implements ResolveProvider {

    private final ApiLookupService lookupService;

    public DefaultResolveProvider(ApiAdapter adapter) {
        lookupService = adapter.create(ApiLookupService.class);
    }

    /**
     * The subdomain argument is never passed to the service call.
     */
    @Override
    public e_2<m<AccountLookup>> lookupAccount(String accountSubdomain) {
        // A failed lookup is kept as a response carrying its error body, not raised as a stream
        // error.
        return lookupService.lookupAccount().b(new d_2<m<AccountLookupWrapper>, m<AccountLookup>>() {
            @Override
            public m<AccountLookup> call(m<AccountLookupWrapper> accountLookupWrapperResponse) {
                if(accountLookupWrapperResponse.e()) {
                    // On success the lookup is unwrapped from the body, and the raw response is
                    // kept with it.
                    return m.a(accountLookupWrapperResponse.f().getLookup(), accountLookupWrapperResponse.a());
                } else {
                    return m.a(accountLookupWrapperResponse.g(), accountLookupWrapperResponse.a());
                }
            }
        });
    }
}
