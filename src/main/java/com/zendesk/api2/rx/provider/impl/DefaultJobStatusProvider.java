/*
 * Reads the status of one background job, or of several at once, through ApiJobService. Both paths
 * send the provider's authentication token, read when the method is called. Both unwrap the
 * service's wrapper so callers get JobStatus values directly.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.JobStatusWrapper;
import com.zendesk.api2.model.internal.JobStatusesWrapper;
import com.zendesk.api2.model.job.JobStatus;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.JobStatusProvider;
import com.zendesk.api2.rx.service.api.ApiJobService;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.functions.Func1;
import rx.Observable;

/**
 * Default implementation of the {@link JobStatusProvider}.
 */
public class DefaultJobStatusProvider extends BaseProvider implements JobStatusProvider {
    private ApiJobService service;

    public DefaultJobStatusProvider(ApiAdapter adapter) {
        service = adapter.create(ApiJobService.class);
    }

    @Override
    public Observable<JobStatus> getJobStatus(String jobId) {

        return service.getJobStatus(getAuthenticationToken(), jobId)
                .map(new Func1<JobStatusWrapper, JobStatus>() {
                    @Override
                    public JobStatus call(JobStatusWrapper wrapper) {
                        return wrapper.getJobStatus();
                    }
                });
    }

    @Override
    public Observable<List<JobStatus>> getJobStatuses(Collection<String> jobIds) {
        // The collection is copied into an ArrayList for StringUtils.toCsvString, so the ids go
        // out in the collection's iteration order. A null collection throws NullPointerException
        // here, before any request is made.
        String csvIds = StringUtils.toCsvString(new ArrayList<String>(jobIds));
        return service.getJobStatuses(getAuthenticationToken(), csvIds)
                .map(new Func1<JobStatusesWrapper, List<JobStatus>>() {
                    @Override
                    public List<JobStatus> call(JobStatusesWrapper jobStatusesWrapper) {
                        // One request covers all the ids. The list comes back as the wrapper holds
                        // it, with no check against the ids that were asked for.
                        return jobStatusesWrapper.getJobStatuses();
                    }
                });
    }
}
