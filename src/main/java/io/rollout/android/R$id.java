/*
 * Holds Android resource identifiers for views as int constants, so code can refer to each view id
 * by name.
 */
package io.rollout.android;

public final class R$id {
    public static final int flagList = 2131296639;
    public static final int flagListSubtext = 2131296640;
    public static final int flagListText = 2131296641;
    public static final int flagValueButton = 2131296642;
    public static final int searchView = 2131297059;
    public static final int textSeparator = 2131297188;
}
