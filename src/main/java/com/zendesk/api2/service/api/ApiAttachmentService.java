/*
 * Declares the attachment calls, each sending the Authorization header. uploadAttachment POSTs the
 * raw RequestBody with the file name and an upload token as query parameters. deleteAttachment
 * removes one attachment by the numeric id in its path.
 */
package com.zendesk.api2.service.api;

import com.zendesk.api2.model.internal.UploadResponseWrapper;
import com.zendesk.api2.task.ZendeskTask;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.RequestBody;

public interface ApiAttachmentService {

    @DELETE("/api/v2/attachments/{id}.json")
    ZendeskTask<Void> deleteAttachment(@Header("Authorization") String authenticationToken,
                                       @Path("id") long attachmentId);

    /**
     * A null uploadToken drops the token parameter, since Retrofit omits null query values.
     */
    @POST("/api/v2/uploads.json")
    ZendeskTask<UploadResponseWrapper> uploadAttachment(@Header("Authorization") String authenticationToken,
                                                        @Body RequestBody filebody,
                                                        @Query("filename") String filename,
                                                        @Query("token") String uploadToken);
}
