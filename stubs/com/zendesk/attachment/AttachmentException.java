/* Stand-in for the maker's attachment library (com.zendesk.attachment), which no registry here
 * serves: the failure ZendeskAttachment reports to OnAttachmentProgressListener.onError. */
package com.zendesk.attachment;

public class AttachmentException extends Exception {

    public AttachmentException(String message) {
        super(message);
    }

    public AttachmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
