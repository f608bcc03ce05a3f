/*
 * Holds Android layout resource identifiers as named int constants.
 */
package io.rollout.android;

public final class R$layout {
    public static final int flag_list_layout = 2131492959;
    public static final int flag_row_layout = 2131492960;
    public static final int flag_separator_layout = 2131492961;
}
