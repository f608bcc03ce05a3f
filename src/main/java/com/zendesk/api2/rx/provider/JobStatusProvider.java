package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.job.JobStatus;

import java.util.Collection;
import java.util.List;

import rx.e_2;

public interface JobStatusProvider {
    e_2<JobStatus> getJobStatus(String id);

    /**
     * Fetches several statuses in one call; emits a single list.
     */
    e_2<List<JobStatus>> getJobStatuses(Collection<String> ids);
}
