/*
 * Builds height animations that shrink a view to GONE or grow it from almost nothing to its
 * measured height, with durations scaled by the view's height in dp. collapse() only returns its
 * animation for the caller to start, while expand() measures the view, shows it and starts the
 * animation itself.
 */
package app.support;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * Convenience methods for animating views.
 */
public final class ViewAnimations {

    public static Animation collapse(final View view) {
        // Uses the last measured height, so the view should already have been laid out; an
        // unmeasured view gives 0 and a zero-length animation.
        final int heightBeforeCollapse = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden with GONE instead of being given height 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Linear shrink: with 200 px and interpolatedTime 0.25, the height becomes 200
                    // - 50 = 150.
                    view.getLayoutParams().height = heightBeforeCollapse - (int) (heightBeforeCollapse * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 5ms per dp
        a.setDuration((long) (heightBeforeCollapse / view.getContext().getResources().getDisplayMetrics().density) * 5);
        // Duration example: 300 px at density 2.0 is 150 dp, giving 750 ms; the dp value is
        // truncated to a whole number before multiplying.
        return a;
    }

    public static void expand(final View view) {
        view.measure(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The height the view wants with its content wrapped, which the animation grows toward.
        final int targetHeight = view.getMeasuredHeight();

        // Set to 1 px before the view becomes visible, so it does not show at full height before
        // the first animation frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // Ends on WRAP_CONTENT instead of the fixed target height, so the view can
                    // still resize later when its content changes.
                    view.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    view.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 5ms per dp
        a.setDuration((long) (targetHeight / view.getContext().getResources().getDisplayMetrics().density) * 5);
        view.startAnimation(a);
    }

    /**
     * An empty implementation of the {@link android.view.animation.Animation.AnimationListener}.
     */
    public static class EmptyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
