/*
 * Holds the Android menu resource identifier as a named int constant.
 */
package io.rollout.android;

public final class R$menu {
    public static final int rox_flag_activity_menu = 2131623945;
}
