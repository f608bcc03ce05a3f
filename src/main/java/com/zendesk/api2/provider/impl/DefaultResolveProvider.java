/*
 * Looks up the account through an ApiLookupService that the adapter creates once. Both methods
 * defer the blocking call into a ZendeskTask and unwrap the AccountLookup from its
 * AccountLookupWrapper. The Response form also carries the raw HTTP response and, on failure, the
 * error body.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.AccountLookupWrapper;
import com.zendesk.api2.model.lookup.AccountLookup;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.ResolveProvider;
import com.zendesk.api2.service.api.ApiLookupService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.Response;

public class DefaultResolveProvider extends BaseProvider implements ResolveProvider {

    private final ApiLookupService lookupService;

    public DefaultResolveProvider(ApiAdapter adapter) {
        lookupService = adapter.create(ApiLookupService.class);
    }

    @Override
    public ZendeskTask<AccountLookup> lookupAccount(String identifier) {
        return ZendeskTask.from(new Task<AccountLookup>() {
            @Override
            public AccountLookup call(CancellationSignal cancellationSignal) throws Exception {
                // Runs when the task runs, with the task's cancellation signal, and the wrapper's
                // lookup becomes the result.
                AccountLookupWrapper wrapper = lookupService.lookupAccount().execute(cancellationSignal);
                return wrapper.getLookup();
            }
        });
    }

    @Override
    public ZendeskTask<Response<AccountLookup>> lookupAccountResponse(String identifier) {
        return ZendeskTask.from(new Task<Response<AccountLookup>>() {
            @Override
            public Response<AccountLookup> call(CancellationSignal cancellationSignal) throws Exception {
                Response<AccountLookupWrapper> response = lookupService.lookupAccountResponse().execute(cancellationSignal);
                // A response that isn't successful becomes an error Response with the same error
                // body and raw response, so the caller sees the server's status code.
                if (response == null || !response.isSuccessful())
                    return Response.error(response.errorBody(), response.raw());
                // On success the raw response is reused around the unwrapped lookup.
                return Response.success(response.body().getLookup(), response.raw());
            }
        });
    }
}
