/*
 * Uploads files as attachments and deletes them by id through an ApiAttachmentService built by the
 * adapter. Both upload overloads go through one private helper, which builds the request body from
 * the file and unwraps the resulting Upload.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.internal.UploadResponseWrapper;
import com.zendesk.api2.model.ticket.Upload;
import com.zendesk.api2.rx.provider.AttachmentProvider;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.service.api.ApiAttachmentService;

import java.io.File;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import rx.functions.Func1;
import rx.Observable;

/**
 * Default implementation of the {@link AttachmentProvider}
 */
public class DefaultAttachmentProvider extends BaseProvider implements AttachmentProvider {

    private final ApiAttachmentService attachmentService;

    public DefaultAttachmentProvider(ApiAdapter adapter) {
        this.attachmentService = adapter.create(ApiAttachmentService.class);
    }

    @Override
    public Observable<Upload> uploadAttachment(final File file, final String contentType) {
        // Without a token the helper forwards null, so the service gets no token value for this
        // upload.
        return attachment(file, contentType, null);
    }

    @Override
    public Observable<Upload> uploadAttachment(final File file, final String contentType, final String token) {
        return attachment(file, contentType, token);
    }

    private Observable<Upload> attachment(File file, String contentType, String token) {
        // The content type string is parsed here, and OkHttp's MediaType.parse returns null when
        // the string is not a well-formed media type. The file is read when the body is written,
        // not at this point.
        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);
        // Only the file's own name, not its path, is sent as the file name.
        return attachmentService.uploadAttachment(getAuthenticationToken(), fileBody, file.getName(), token)
                .map(new Func1<UploadResponseWrapper, Upload>() {
                    @Override
                    public Upload call(UploadResponseWrapper wrapper) {
                        return wrapper.getUpload();
                    }
                });
    }

    @Override
    public Observable<Void> deleteAttachment(Long attachmentId) {
        return attachmentService.deleteAttachment(getAuthenticationToken(), attachmentId);
    }
}
