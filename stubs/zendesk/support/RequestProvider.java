/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves. The
 * real one sends the ticket to the maker's support service, which cannot be reached from this
 * build; so createRequest sends nothing and always answers onError (on the main thread) with an
 * ErrorResponse saying the service is not available. There is no canned success. */
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

public class RequestProvider {

    static final String NOT_AVAILABLE =
            "The support ticket service is not available in this build; the request was not sent.";

    RequestProvider() {
    }

    public void createRequest(CreateRequest request, final ZendeskCallback<Request> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorResponseAdapter(NOT_AVAILABLE));
            }
        });
    }
}
