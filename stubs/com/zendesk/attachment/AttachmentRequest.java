/* Stand-in for the maker's attachment library (com.zendesk.attachment), which no registry here
 * serves: one file to upload, with its local id, media type, query parameters and headers. */
package com.zendesk.attachment;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AttachmentRequest {

    private final String localId;
    private final File file;
    private final String contentType;
    private final Map<String, String> queryParams;
    private final Map<String, String> headers;

    private AttachmentRequest(Builder builder) {
        this.localId = builder.localId;
        this.file = builder.file;
        this.contentType = builder.contentType;
        this.queryParams = Collections.unmodifiableMap(new LinkedHashMap<>(builder.queryParams));
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
    }

    public String getLocalId() {
        return localId;
    }

    public File getFile() {
        return file;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static final class Builder {
        private final String localId;
        private final File file;
        private final String contentType;
        private final Map<String, String> queryParams = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();

        public Builder(String localId, File file, String contentType) {
            this.localId = localId;
            this.file = file;
            this.contentType = contentType;
        }

        public Builder queryParams(Map<String, String> params) {
            if (params != null) {
                queryParams.putAll(params);
            }
            return this;
        }

        public Builder headers(Map<String, String> values) {
            if (values != null) {
                headers.putAll(values);
            }
            return this;
        }

        public AttachmentRequest build() {
            return new AttachmentRequest(this);
        }
    }
}
