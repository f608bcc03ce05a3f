/*
 * Holds three consecutive int constants named first, second and third.
 */
package res.views;

public final class ViewIds {
    public static final int first = 2131165376;

    public static final int second = 2131165377;

    public static final int third = 2131165378;
}
