/*
 * Declares the authenticated job-status lookups. getJobStatus reads one job by the string id in
 * its path. getJobStatuses reads several jobs in one request, passing their ids together as a
 * single ids query string.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.JobStatusWrapper;
import com.zendesk.api2.model.internal.JobStatusesWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiJobService {

    @GET("/api/v2/job_statuses/show_many.json")
    ZendeskTask<JobStatusesWrapper> getJobStatuses(@Header("Authorization") String authenticationToken,
                                                   @Query("ids") String jobIds);

    @GET("/api/v2/job_statuses/{id}.json")
    ZendeskTask<JobStatusWrapper> getJobStatus(@Header("Authorization") String authenticationToken,
                                               @Path("id") String jobId);
}
