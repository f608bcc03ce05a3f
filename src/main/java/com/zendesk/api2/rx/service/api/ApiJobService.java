/*
 * Retrofit endpoints for checking background job statuses, either one job at a time or several at
 * once.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.JobStatusWrapper;
import com.zendesk.api2.model.internal.JobStatusesWrapper;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiJobService {
    /**
     * The ids are sent as one preformatted string that the caller builds.
     */
    @GET("/api/v2/job_statuses/show_many.json")
    Observable<JobStatusesWrapper> getJobStatuses(
            @Header("Authorization") String authorization,
            @Query("ids") String ids
    );

    /**
     * The job id is a String, not a long like the numeric ids used elsewhere.
     */
    @GET("/api/v2/job_statuses/{id}.json")
    Observable<JobStatusWrapper> getJobStatus(
            @Header("Authorization") String authorization,
            @Path("id") String id
    );
}
