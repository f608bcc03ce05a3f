/*
 * Holds a single int constant, layoutAlt, fixed at compile time.
 */
package res.views;

public final class LayoutIdsAlt {
    public static final int layoutAlt = 2130969509;
}
