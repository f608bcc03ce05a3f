/*
 * Single query that emits the list of monitored Twitter handles through one Observable.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.channels.MonitoredTwitterHandle;

import java.util.List;

import rx.Observable;

public interface ChannelProvider {
    Observable<List<MonitoredTwitterHandle>> getMonitoredTwitterHandles();
}
