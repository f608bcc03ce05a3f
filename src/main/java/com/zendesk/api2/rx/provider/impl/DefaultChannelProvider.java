/*
 * Lists the account's monitored handles by calling ApiChannelService with the provider's
 * authentication token, read at call time, and mapping the wrapper response to its list.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.channels.MonitoredTwitterHandle;
import com.zendesk.api2.model.internal.MonitoredTwitterHandlesWrapper;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.ChannelProvider;
import com.zendesk.api2.rx.service.api.ApiChannelService;

import java.util.List;

import rx.functions.Func1;
import rx.Observable;

/**
 * Default RX implementation of {@link ChannelProvider}
 */
public class DefaultChannelProvider extends BaseProvider implements ChannelProvider {

    private final ApiChannelService channelService;

    public DefaultChannelProvider(ApiAdapter adapter) {
        channelService = adapter.create(ApiChannelService.class);
    }

    @Override
    public Observable<List<MonitoredTwitterHandle>> getMonitoredTwitterHandles() {
        // Each emitted MonitoredTwitterHandlesWrapper is replaced by its list, so callers never
        // see the wrapper. Whatever the getter returns, including null, is passed on as is.
        return channelService.getMonitoredTwitterHandles(getAuthenticationToken())
                .map(new Func1<MonitoredTwitterHandlesWrapper, List<MonitoredTwitterHandle>>() {
                    @Override
                    public List<MonitoredTwitterHandle> call(MonitoredTwitterHandlesWrapper wrapper) {
                        return wrapper.getMonitoredTwitterHandles();
                    }
                });
    }
}
