/*
 * Holds a single int constant, layout, fixed at compile time.
 */
package res.ids;

public final class LayoutIds {
    public static final int layout = 2130968728;
}
