package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.ticket.Upload;

import java.io.File;

import rx.e_2;

public interface AttachmentProvider {
    /**
     * Takes a boxed id, so a null value is possible here.
     */
    e_2<Void> deleteAttachment(Long id);

    e_2<Upload> uploadAttachment(File file, String fileName);

    /**
     * Overload that carries an existing token alongside the file and file name.
     */
    e_2<Upload> uploadAttachment(File file, String fileName, final String existingTokenForFile);
}
