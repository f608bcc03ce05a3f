/*
 * Static helpers that detect an active screen reader and have it speak a message. Both work out
 * the AccessibilityManager from the context, and a null context counts as no screen reader.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Announces messages to screen readers (TalkBack).
 */
public final class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    /**
     * True when touch exploration is on, that is a screen reader is in use.
     */
    public static boolean isEnabled(Context context) {
        AccessibilityManager manager = getManager(context);
        // Spoken feedback alone isn't enough; touch exploration must also be on.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Reads the message aloud when a screen reader is in use; otherwise does nothing.
     */
    public static void readMessage(Context context, String message) {
        // A null context makes isEnabled false, so the second getManager call below only runs
        // after the manager was found to be present.
        if (message == null || !isEnabled(context)) {
            return;
        }
        // An announcement event is spoken without moving focus.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setClassName(AccessibilityHelper.class.getName());
        event.setPackageName(context.getPackageName());
        event.getText().add(message);
        getManager(context).sendAccessibilityEvent(event);
    }

    private static AccessibilityManager getManager(Context context) {
        return context == null ? null : (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }
}
