package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.CurrentUserWrapper;
import com.zendesk.api2.model.settings.AccountConfig;
import com.zendesk.api2.model.settings.AccountFeatures;

import e.c.f;
import e.c.i;
import e.c.t;

import rx.e_2;

/**
 * Each method takes the Authorization header value as given; callers pass the full header string,
 * and nothing here adds a prefix.
 */
public interface ApiAccountService {
    @f(a = "/api/v2/account.json")
    e_2<AccountConfig> getAccountConfiguration(
            @i(a = "Authorization") String authorization,
            @t(a = "include") String include
    );

    @f(a = "/api/v2/account/features.json")
    e_2<AccountFeatures> getAccountFeatures(
            @i(a = "Authorization") String authorization
    );

    /**
     * The include value is passed through unchanged, so sideloads are chosen by the caller.
     */
    @f(a = "/api/v2/users/me.json")
    e_2<CurrentUserWrapper> getCurrentUser(
            @i(a = "Authorization") String authorization,
            @t(a = "include") String include
    );
}
