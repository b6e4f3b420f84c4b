/*
 * Wraps a view's touch handling so that lifting a single finger plays a short scale-up press
 * animation on the view and then notifies a Callback. Events with more than one pointer are
 * consumed and ignored, and every event is reported as handled.
 */
package app.wallet.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScaleTouchListener implements View.OnTouchListener {

    /**
     * Scales the view from 94% back to full size, anchored at its horizontal centre and bottom
     * edge. The callback is called right after the animation starts, not when it ends.
     */
    private final void animatePress(final View view, int speed) {
        Animation scaleAnimation = new ScaleAnimation(
                0.94f, 1,  // Start and end values for the X axis scaling
                0.94f, 1,  // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f,  // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1.0f); // Pivot point of Y scaling

        scaleAnimation.setDuration(speed);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The fill flags make the view start at the 94% scale and keep its final transform.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillBefore(true);
        scaleAnimation.setFillEnabled(true);

        // start animation
        view.startAnimation(scaleAnimation);
        callback.onTapped(view);
    }

    @Override
    public boolean onTouch(@Nullable View v, @Nullable MotionEvent event) {
        if (event == null) {
            throw new NullPointerException();
        }
        // Multi-touch events are consumed without any effect.
        if (event.getPointerCount() > 1) {
            return true;
        }
        // Action 0 is ACTION_DOWN. Passing false leaves the parent free to intercept the gesture,
        // for example for scrolling.
        if (event.getAction() == 0) {
            if (v != null) {
                if (v.getParent() != null) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                throw new NullPointerException();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v == null) {
                throw new NullPointerException();
            }
            // 15 ms duration, so the press shows only as a brief flick.
            animatePress(v, 15);
        }
        // Returning true consumes every event, so the view's own click handling does not receive
        // them.
        return true;
    }

    public interface Callback {
        void onTapped(@Nullable View view);
    }

    public ScaleTouchListener(@NotNull Callback callback) {
        this.callback = callback;
    }

    /**
     * Set once in the constructor and called on every tap.
     */
    @NotNull
    private Callback callback;
}
