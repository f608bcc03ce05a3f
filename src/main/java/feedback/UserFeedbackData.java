/*
 * Immutable value holding the three strings sent with a feedback request. All three must be
 * non-null at construction, and equals, hashCode and toString cover every field.
 */
package feedback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Facts about the sender that go into a feedback request: account subdomain, app version and
 * device model.
 */
public final class UserFeedbackData {
    private final String subdomain;
    private final String appVersion;
    private final String deviceModel;

    public UserFeedbackData(String subdomain, String appVersion, String deviceModel) {
        // The checks run in parameter order, so the first null argument is the one named in the
        // failure.
        Intrinsics.checkNotNullParameter(subdomain, "subdomain");
        Intrinsics.checkNotNullParameter(appVersion, "appVersion");
        Intrinsics.checkNotNullParameter(deviceModel, "deviceModel");
        this.subdomain = subdomain;
        this.appVersion = appVersion;
        this.deviceModel = deviceModel;
    }

    public final String getSubdomain() {
        return this.subdomain;
    }

    public final String getAppVersion() {
        return this.appVersion;
    }

    public final String getDeviceModel() {
        return this.deviceModel;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof UserFeedbackData))
            return false;
        UserFeedbackData that = (UserFeedbackData) other;
        return Intrinsics.areEqual(this.subdomain, that.subdomain)
                && Intrinsics.areEqual(this.appVersion, that.appVersion)
                && Intrinsics.areEqual(this.deviceModel, that.deviceModel);
    }

    @Override
    public int hashCode() {
        // No null guard is needed, because the constructor rejected nulls. The 31 multiplier
        // combines the fields in the same order equals compares them.
        int result = this.subdomain.hashCode();
        result = result * 31 + this.appVersion.hashCode();
        result = result * 31 + this.deviceModel.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints all three values, so logging an instance shows the subdomain, app version and
        // device model.
        return "UserFeedbackData(subdomain=" + this.subdomain + ", appVersion=" + this.appVersion + ", deviceModel=" + this.deviceModel + ')';
    }
}
