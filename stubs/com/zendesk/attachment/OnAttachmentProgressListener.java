/* Stand-in for the maker's attachment library (com.zendesk.attachment), which no registry here
 * serves: what ZendeskAttachment reports about an upload (identified by the request's local id).
 * Called on the Android main thread. */
package com.zendesk.attachment;

public interface OnAttachmentProgressListener {

    void onStarted(String localId);

    /** progress is a percentage, 0..100. */
    void onProgress(String localId, int progress);

    void onCompleted(String localId);

    void onError(AttachmentException error);
}
