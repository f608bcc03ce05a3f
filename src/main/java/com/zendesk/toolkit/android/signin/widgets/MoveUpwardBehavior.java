/*
 * Serves as a CoordinatorLayout behavior that links the child view to any Snackbar layout. As the
 * Snackbar moves, it shifts the child up by the part of the Snackbar that is on screen. When the
 * Snackbar is removed, it animates the child back to its resting place.
 */
package com.zendesk.toolkit.android.signin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

/**
 * Moves the view upward while a Snackbar is shown, so the Snackbar does not cover it.
 */
@Keep
public class MoveUpwardBehavior extends androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(
            final CoordinatorLayout parent,
            final View child,
            final View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(
            final CoordinatorLayout parent,
            final View child,
            final View dependency) {
        // With a 144 px Snackbar fully shown (translationY 0), the child moves to -144, and
        // halfway in (translationY 72) it moves to -72; the min with 0 keeps the child from ever
        // moving down.
        ViewCompat.setTranslationY(child, Math.min(0, ViewCompat.getTranslationY(dependency) - dependency.getHeight()));
        // Returning true tells the parent that the child's position changed.
        return true;
    }

    @Override
    public void onDependentViewRemoved(
            final CoordinatorLayout parent,
            final View child,
            final View dependency) {
        ViewCompat.animate(child).translationY(0).start();
    }
}
