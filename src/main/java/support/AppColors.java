/*
 * Constant ARGB color ints for code without a Context to resolve resources; the class cannot be
 * instantiated.
 */
package support;

/**
 * Color values used where a resolved color int is needed without a Context (notification accent).
 */
public final class AppColors {

    /**
     * Accent of the app's notifications: the brand orange, same value as R.color.primary.
     */
    public static final int NOTIFICATION = 0xFFE8731D;

    private AppColors() {
    }
}
