/*
 * Turns a FeedbackRequestData into a support-SDK CreateRequest with a subject, a description
 * carrying device and account details, custom fields, and tags chosen by feedback type.
 * createRequest is the public entry point; the private builders each read the same data and do not
 * depend on one another.
 */
package feedback;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.Intrinsics;

import zendesk.support.CreateRequest;
import zendesk.support.CustomField;

public final class FeedbackRequestFactory {
    private FeedbackRequestFactory() {
    }

    public static final FeedbackRequestFactory INSTANCE = new FeedbackRequestFactory();

    private final String buildDescription(FeedbackRequestData requestData) {
        // For subdomain acme and rating 4, the footer under the user's text, after a line of
        // underscores and a blank line, holds lines such as Subdomain: acme and Rating: 4 star(s).
        String subdomainLine = "Subdomain: " + requestData.getUserData().getSubdomain();
        // The OS version comes from the running device, not from the user data.
        String osVersion = "OS version: " + Build.VERSION.RELEASE;
        String device = "Device model: " + requestData.getUserData().getDeviceModel();
        String appVersion = "App version: " + requestData.getUserData().getAppVersion();
        String rating = "Rating: " + requestData.getRating() + " star(s)";

        String string = requestData.getDescription() + "\n____________________________________________________________________\n\n" + subdomainLine + "\n" + osVersion + "\n" + device + "\n" + appVersion + "\n" + rating;

        Intrinsics.checkNotNullExpressionValue(string, "sb.toString()");

        return string;
    }

    private final List<CustomField> buildCustomFields(FeedbackRequestData data) {
        List<CustomField> list = new ArrayList<>();

        // Each value goes under a fixed numeric field id: the rating as text, the literal android,
        // the type's lowercase value, the raw description and the subdomain.
        list.add(new CustomField(29528509L, String.valueOf(data.getRating())));

        list.add(new CustomField(29751225L, "android"));

        list.add(new CustomField(29528209L, data.getFeedbackType().getValue()));

        list.add(new CustomField(29655705L, data.getDescription()));

        list.add(new CustomField(22694523L, data.getUserData().getSubdomain()));

        return list;
    }

    private final List<String> buildTags(FeedbackRequestData data) {
        // Each type gets its own tag plus two shared ones; none of the three current constants
        // reaches the default branch.
        switch (data.getFeedbackType()) {
            case BUG: {
                return CollectionsKt.listOf(new String[]{"mobile_chat_bug", "mobile_chat", "mobile_chat_android"});
            }
            case ENHANCEMENT: {
                return CollectionsKt.listOf(new String[]{"mobile_chat_enhancement", "mobile_chat", "mobile_chat_android"});
            }
            case KUDOS: {
                return CollectionsKt.listOf(new String[]{"mobile_chat_kudos", "mobile_chat", "mobile_chat_android"});
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
    }

    public final CreateRequest createRequest(FeedbackRequestData requestData) {
        Intrinsics.checkNotNullParameter(requestData, "requestData");

        // The type is formatted through its enum name, so the subject shows BUG in capitals,
        // unlike the lowercase value used in the custom field.
        String format = String.format("%s: %s with Example Messenger %s", "android", requestData.getFeedbackType(), requestData.getUserData().getAppVersion());

        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");

        CreateRequest request = new CreateRequest();

        request.setSubject(format);

        request.setDescription(buildDescription(requestData));

        request.setCustomFields(buildCustomFields(requestData));

        request.setTags(buildTags(requestData));

        return request;
    }
}
