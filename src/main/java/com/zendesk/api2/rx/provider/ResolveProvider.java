package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.lookup.AccountLookup;

import e.m;

import rx.e_2;

public interface ResolveProvider {
    /**
     * Returns the wrapped response so callers can read the status, not just the body.
     */
    e_2<m<AccountLookup>> lookupAccount(String email);
}
