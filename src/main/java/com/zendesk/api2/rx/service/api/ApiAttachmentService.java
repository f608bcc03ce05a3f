/*
 * Retrofit endpoints for uploading a file as a raw request body and for deleting an attachment by
 * its numeric id.
 */
package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.UploadResponseWrapper;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.RequestBody;

import rx.Observable;

public interface ApiAttachmentService {
    /**
     * The Void type discards any response body, so subscribers learn only about success or an
     * error.
     */
    @DELETE("/api/v2/attachments/{id}.json")
    Observable<Void> deleteAttachment(
            @Header("Authorization") String authorization,
            @Path("id") long id
    );

    /**
     * The filename and token go in the query string, not the body. A null token is left out by
     * Retrofit, and the content type comes from the RequestBody itself.
     */
    @POST("/api/v2/uploads.json")
    Observable<UploadResponseWrapper> uploadAttachment(
            @Header("Authorization") String authorization,
            @Body RequestBody attachment,
            @Query("filename") String filename,
            @Query("token") String token
    );
}
