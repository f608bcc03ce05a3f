/*
 * Declares the account lookup twice: once as the parsed AccountLookup and once wrapped in a
 * retrofit2 Response for status handling.
 */
package com.zendesk.api2.provider;

import com.zendesk.api2.model.lookup.AccountLookup;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.Response;

public interface ResolveProvider {
    ZendeskTask<AccountLookup> lookupAccount(String deviceId);

    ZendeskTask<Response<AccountLookup>> lookupAccountResponse(String deviceId);
}
