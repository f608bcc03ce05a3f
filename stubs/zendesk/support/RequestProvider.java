/* Stand-in for the maker's support SDK (zendesk.support), which no registry here serves. There is
 * no support service to send a ticket to, so this provider is the service: createRequest keeps
 * each request it is given (subject, description, tags, custom fields) under a new id and answers
 * with it; a request without a subject or description is refused, as the service refuses it.
 * getAllRequests answers the kept ones. Callbacks run on the main thread, as the SDK's do. */
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestProvider {

    private final List<Request> requests = new ArrayList<>();

    RequestProvider() {
    }

    public void createRequest(CreateRequest request, final ZendeskCallback<Request> callback) {
        final Request created;
        synchronized (requests) {
            if (request == null || isBlank(request.getSubject()) || isBlank(request.getDescription())) {
                created = null;
            } else {
                // Ids here are the number of kept requests plus one, as text, so they run "1", "2"
                // and so on; the real support service assigns each request its own id.
                created = new Request(String.valueOf(requests.size() + 1), request);
                requests.add(created);
            }
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (created == null) {
                    callback.onError(new ErrorResponseAdapter("A request needs a subject and a description."));
                } else {
                    callback.onSuccess(created);
                }
            }
        });
    }

    public void getAllRequests(final ZendeskCallback<List<Request>> callback) {
        final List<Request> all;
        synchronized (requests) {
            all = new ArrayList<>(requests);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(all);
            }
        });
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
