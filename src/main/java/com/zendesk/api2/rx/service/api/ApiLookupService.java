package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.AccountLookupWrapper;

import e.c.f;
import e.m;

import rx.e_2;

/**
 * Takes no Authorization header, so it can run before login. The result is wrapped in m.
 */
public interface ApiLookupService {
    @f(a = "/api/mobile/account/lookup.json")
    e_2<m<AccountLookupWrapper>> lookupAccount();
}
