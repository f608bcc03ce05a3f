package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.lookup.AccountLookup;

/**
 * Body of the account lookup response.
 */
public class AccountLookupWrapper {
    /**
     * Unwraps the top-level lookup key; getLookup returns null when that key is absent.
     */
    private AccountLookup lookup;

    public AccountLookup getLookup() {
        return lookup;
    }
}
