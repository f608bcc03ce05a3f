package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.internal.UploadResponseWrapper;

import e.c.a_2;
import e.c.b_2;
import e.c.i;
import e.c.o;
import e.c.s;
import e.c.t;

import okhttp3.ab;

import rx.e_2;

/**
 * Attachment endpoints are keyed by a numeric id, but uploads go to a separate path.
 */
public interface ApiAttachmentService {
    @b_2(a = "/api/v2/attachments/{id}.json")
    e_2<Void> deleteAttachment(
            @i(a = "Authorization") String authorization,
            @s(a = "id") long id
    );

    /**
     * The filename and token travel as query parameters beside the body. Reusing one token lets
     * several uploads share one batch.
     */
    @o(a = "/api/v2/uploads.json")
    e_2<UploadResponseWrapper> uploadAttachment(
            @i(a = "Authorization") String authorization,
            @a_2 ab attachment,
            @t(a = "filename") String filename,
            @t(a = "token") String token
    );
}
