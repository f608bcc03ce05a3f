/*
 * Fetches job status by String id, either for one id or for a collection of ids, through
 * Observables.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.job.JobStatus;

import java.util.Collection;
import java.util.List;

import rx.Observable;

public interface JobStatusProvider {
    Observable<JobStatus> getJobStatus(String id);

    Observable<List<JobStatus>> getJobStatuses(Collection<String> ids);
}
