/*
 * Fetches a SunCo JWT for the signed-in user. The ApiSunCoService is created lazily through
 * SunCoServiceFactory on first use. Both the service and the current authentication token are
 * taken only when the returned task runs.
 */
package com.zendesk.api2.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.sunCo.SunCoJwt;
import com.zendesk.api2.provider.BaseProvider;
import com.zendesk.api2.provider.SunCoProvider;
import com.zendesk.api2.service.api.ApiSunCoService;
import com.zendesk.api2.task.CancellationSignal;
import com.zendesk.api2.task.Task;
import com.zendesk.api2.task.ZendeskTask;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DefaultSunCoProvider extends BaseProvider implements SunCoProvider {
    /**
     * Kotlin Lazy holding the service. The adapter's create call is deferred until getValue is
     * first called, and its result is reused afterwards.
     */
    private final Lazy sunCoService;

    public DefaultSunCoProvider(ApiAdapter adapter) {
        super();
        this.sunCoService = LazyKt.lazy(new SunCoServiceFactory(adapter));
    }

    private final ApiSunCoService getSunCoService() {
        // The cast is needed because the field is a raw Lazy.
        return (ApiSunCoService) this.sunCoService.getValue();
    }

    @Override
    public ZendeskTask<SunCoJwt> getSunCoJwt() {
        final DefaultSunCoProvider provider = this;
        ZendeskTask<SunCoJwt> task = ZendeskTask.from(new Task<SunCoJwt>() {
            @Override
            public SunCoJwt call(CancellationSignal cancellationSignal) throws Exception {
                ApiSunCoService sunCoService = provider.getSunCoService();
                String authenticationToken = provider.getAuthenticationToken();
                return sunCoService.getSunCoJwt(authenticationToken).execute(cancellationSignal);
            }
        });
        return task;
    }
}
