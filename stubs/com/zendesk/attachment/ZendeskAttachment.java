/* Stand-in for the maker's attachment library (com.zendesk.attachment), which no registry here
 * serves: uploads a file as a multipart/form-data POST (one part named "file") to the configured
 * endpoint with the request's query parameters and headers, on OkHttp's own threads, and reports
 * start, progress, completion or failure to the registered listeners on the main thread. */
package com.zendesk.attachment;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ZendeskAttachment {

    private static final String FILE_PART_NAME = "file";
    private static final MediaType DEFAULT_TYPE = MediaType.parse("application/octet-stream");

    private final OkHttpClient client;
    private final List<OnAttachmentProgressListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Call> runningCalls = Collections.newSetFromMap(new ConcurrentHashMap<Call, Boolean>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile String endpoint;
    /** In megabytes; 0 or less means no limit. */
    private volatile double fileSizeLimit;

    public ZendeskAttachment(OkHttpClient client) {
        this.client = client;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFileSizeLimit(double megabytes) {
        this.fileSizeLimit = megabytes;
    }

    public void registerListener(OnAttachmentProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(OnAttachmentProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts the upload and returns at once.
     *
     * @throws InvalidObjectException when there is no usable endpoint, or the file is missing,
     *                                unreadable or over the size limit; nothing is sent then
     */
    public void upload(AttachmentRequest request) throws InvalidObjectException {
        if (request == null || request.getFile() == null) {
            throw new InvalidObjectException("No file to upload");
        }
        File file = request.getFile();
        if (!file.isFile() || !file.canRead()) {
            throw new InvalidObjectException("File does not exist or cannot be read: " + file);
        }
        double limit = fileSizeLimit;
        if (limit > 0 && FileUtil.getFileSizeMegaBytes(file) > limit) {
            throw new InvalidObjectException("File is larger than " + limit + " MB: " + file);
        }
        HttpUrl base = endpoint == null ? null : HttpUrl.parse(endpoint);
        if (base == null) {
            throw new InvalidObjectException("No valid upload endpoint: " + endpoint);
        }

        HttpUrl.Builder url = base.newBuilder();
        for (Map.Entry<String, String> param : request.getQueryParams().entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        Headers.Builder headers = new Headers.Builder();
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            if (header.getKey() != null && header.getValue() != null) {
                // Values such as a nick name may hold non-ASCII characters.
                headers.addUnsafeNonAscii(header.getKey(), header.getValue());
            }
        }
        final String localId = request.getLocalId();
        MediaType type = request.getContentType() == null ? null : MediaType.parse(request.getContentType());
        RequestBody fileBody = new ProgressRequestBody(
                RequestBody.create(type != null ? type : DEFAULT_TYPE, file), localId);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(FILE_PART_NAME, file.getName(), fileBody)
                .build();
        Request httpRequest = new Request.Builder()
                .url(url.build())
                .headers(headers.build())
                .post(body)
                .build();

        Call call = client.newCall(httpRequest);
        runningCalls.add(call);
        notifyStarted(localId);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                runningCalls.remove(call);
                try {
                    if (response.isSuccessful()) {
                        notifyCompleted(localId);
                    } else {
                        notifyError(new AttachmentException("Upload " + localId + " failed: HTTP "
                                + response.code() + " " + response.message()));
                    }
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runningCalls.remove(call);
                if (!call.isCanceled()) {
                    notifyError(new AttachmentException("Upload " + localId + " failed: " + e.getMessage(), e));
                }
            }
        });
    }

    /** Cancels every running upload; cancelled uploads report nothing further. */
    public void cancelAll() {
        for (Call call : runningCalls) {
            call.cancel();
        }
        runningCalls.clear();
    }

    private void notifyStarted(final String localId) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnAttachmentProgressListener listener : listeners) {
                    listener.onStarted(localId);
                }
            }
        });
    }

    private void notifyProgress(final String localId, final int percent) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnAttachmentProgressListener listener : listeners) {
                    listener.onProgress(localId, percent);
                }
            }
        });
    }

    private void notifyCompleted(final String localId) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnAttachmentProgressListener listener : listeners) {
                    listener.onCompleted(localId);
                }
            }
        });
    }

    private void notifyError(final AttachmentException error) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnAttachmentProgressListener listener : listeners) {
                    listener.onError(error);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** Counts the bytes written and reports each new whole percent once. */
    private final class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final String localId;
        private int lastPercent = -1;

        ProgressRequestBody(RequestBody delegate, String localId) {
            this.delegate = delegate;
            this.localId = localId;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    if (percent > lastPercent) {
                        lastPercent = percent;
                        notifyProgress(localId, percent);
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
