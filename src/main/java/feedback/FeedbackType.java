/*
 * Lists the three kinds of feedback offered to the user, each pairing a string resource for its
 * on-screen label with a fixed lowercase value sent in the request's custom field.
 */
package feedback;

import android.content.Context;

import com.zopim.android.R;

import kotlin.jvm.internal.Intrinsics;

public enum FeedbackType {
    BUG(R.string.zopim_android_feedback_type_option_bug, "bug"),
    ENHANCEMENT(R.string.zopim_android_feedback_type_option_enhancement, "enhancement"),
    KUDOS(R.string.zopim_android_feedback_type_option_kudos, "kudos");

    private final int displayNameResource;
    private final String value;

    private FeedbackType(int displayNameResource, String value) {
        this.displayNameResource = displayNameResource;
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * The label is resolved through the given context, so it follows that context's locale.
     */
    public final String getDisplayName(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        String string = context.getString(this.displayNameResource);

        Intrinsics.checkNotNullExpressionValue(string, "context.getString(displayNameResource)");

        return string;
    }
}
