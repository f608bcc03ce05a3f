/*
 * Holds a layout resource id as a fixed integer constant.
 */
package resource;

public final class LayoutIds {
    public static final int resourceId = 2130968963;
}
