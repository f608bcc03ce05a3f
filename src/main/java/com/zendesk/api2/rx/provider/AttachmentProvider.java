/*
 * Attachment operations returning Observables: delete by id, and upload a file under a given name,
 * optionally passing an existing token.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.ticket.Upload;

import java.io.File;

import rx.Observable;

public interface AttachmentProvider {
    Observable<Void> deleteAttachment(Long id);

    Observable<Upload> uploadAttachment(File file, String fileName);

    Observable<Upload> uploadAttachment(File file, String fileName, final String existingTokenForFile);
}
