/*
 * Carries ten feature settings as final fields that are set once through the constructor and read
 * through getters, so a snapshot never changes after it is built. Nine of the values are booleans
 * and one is a long section id, and each getter returns exactly what was passed in.
 */
package app.support;

/**
 * Immutable snapshot of the feature switches the app reads; the rollout container builds a new one
 * on every read, so the two remote flags (update available, forced update) are always current.
 */
public final class FeatureFlags {

    private final boolean operatingHoursEnabled;
    private final boolean accountIdEnabled;
    private final boolean voltronEnabled;
    private final boolean operatingHoursEnforced;
    private final boolean simulateVisitorEnabled;
    /**
     * Passed through unchanged; the constructor accepts any value, including zero or a negative
     * id.
     */
    private final long helpCenterSectionId;
    private final boolean stagingEnabled;
    private final boolean updateAvailable;
    private final boolean forceUpdate;
    private final boolean feedbackEnabled;

    /**
     * The arguments are positional and nine of them share the boolean type, so callers must pass
     * them in exactly this order; two swapped flags still compile and silently trade meanings.
     */
    public FeatureFlags(boolean operatingHoursEnabled, boolean accountIdEnabled, boolean voltronEnabled,
            boolean operatingHoursEnforced, boolean simulateVisitorEnabled, long helpCenterSectionId,
            boolean stagingEnabled, boolean updateAvailable, boolean forceUpdate,
            boolean feedbackEnabled) {
        this.operatingHoursEnabled = operatingHoursEnabled;
        this.accountIdEnabled = accountIdEnabled;
        this.voltronEnabled = voltronEnabled;
        this.operatingHoursEnforced = operatingHoursEnforced;
        this.simulateVisitorEnabled = simulateVisitorEnabled;
        this.helpCenterSectionId = helpCenterSectionId;
        this.stagingEnabled = stagingEnabled;
        this.updateAvailable = updateAvailable;
        this.forceUpdate = forceUpdate;
        this.feedbackEnabled = feedbackEnabled;
    }

    /**
     * Read independently of enforcesOperatingHours: the two flags come from separate constructor
     * arguments, and nothing here makes one imply the other.
     */
    public boolean isOperatingHoursEnabled() {
        return operatingHoursEnabled;
    }

    /**
     * When on, the login payload carries the stored account id and voltron flag.
     */
    public boolean isAccountIdEnabled() {
        return accountIdEnabled;
    }

    public boolean isVoltronEnabled() {
        return voltronEnabled;
    }

    /**
     * When on, agents cannot go online or away outside the account's operating hours.
     */
    public boolean enforcesOperatingHours() {
        return operatingHoursEnforced;
    }

    public boolean isSimulateVisitorEnabled() {
        return simulateVisitorEnabled;
    }

    public long getHelpCenterSectionId() {
        return helpCenterSectionId;
    }

    public boolean isFeedbackEnabled() {
        return feedbackEnabled;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
