package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.JobStatusWrapper;
import com.zendesk.api2.model.internal.JobStatusesWrapper;

import e.c.f;
import e.c.i;
import e.c.s;
import e.c.t;

import rx.e_2;

/**
 * The ids for show_many are one string that the caller builds; it is sent unchanged.
 */
public interface ApiJobService {
    @f(a = "/api/v2/job_statuses/show_many.json")
    e_2<JobStatusesWrapper> getJobStatuses(
            @i(a = "Authorization") String authorization,
            @t(a = "ids") String ids
    );

    /**
     * The job id is a String here, not a long like the other ids in these services.
     */
    @f(a = "/api/v2/job_statuses/{id}.json")
    e_2<JobStatusWrapper> getJobStatus(
            @i(a = "Authorization") String authorization,
            @s(a = "id") String id
    );
}
