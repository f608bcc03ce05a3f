/*
 * Immutable value holding one feedback submission: the user's data, the chosen type, the free-text
 * description and the star rating. FeedbackRequestFactory reads it to build a support request, and
 * it defines equality, hashing and a readable form over all four values.
 */
package feedback;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackRequestData {
    private final UserFeedbackData userData;

    private final FeedbackType feedbackType;

    private final String description;

    private final int rating;

    public FeedbackRequestData(UserFeedbackData userData, FeedbackType feedbackType, String description, int rating) {
        Intrinsics.checkNotNullParameter(userData, "userFeedbackData");
        Intrinsics.checkNotNullParameter(feedbackType, "feedbackTypeSelected");
        // The three object arguments must be non-null, and a failing check reports the parameter
        // names shown, which differ from the field names; rating is not range-checked here.
        Intrinsics.checkNotNullParameter(description, "feedbackDescription");

        this.userData = userData;
        this.feedbackType = feedbackType;
        this.description = description;
        this.rating = rating;
    }

    public final String getDescription() {
        return this.description;
    }

    public final FeedbackType getFeedbackType() {
        return this.feedbackType;
    }

    public final int getRating() {
        return this.rating;
    }

    public final UserFeedbackData getUserData() {
        return this.userData;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof FeedbackRequestData))
            return false;

        FeedbackRequestData that = (FeedbackRequestData) other;

        if (!Intrinsics.areEqual(this.userData, that.userData))
            return false;

        // Enum constants are singletons, so an identity comparison is enough.
        if (this.feedbackType != that.feedbackType)
            return false;

        if (!Intrinsics.areEqual(this.description, that.description))
            return false;

        if (this.rating != that.rating)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The fields combine as ((u*31 + t)*31 + d)*31 + rating; the enum's hash is
        // identity-based, so the result is not stable across processes.
        int result = this.userData.hashCode();
        result = result * 31 + this.feedbackType.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + Integer.hashCode(this.rating);

        return result;
    }

    @Override
    public String toString() {
        return "FeedbackRequestData(userFeedbackData=" + this.userData + ", feedbackTypeSelected=" + this.feedbackType + ", feedbackDescription=" + this.description + ", rating=" + this.rating + ')';
    }
}
