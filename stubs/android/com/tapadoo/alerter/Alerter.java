/*
 * Stand-in for Alerter (com.tapadoo.alerter, not served here): a banner added on top of an
 * Activity's content, removed after its duration, on a swipe/hide, or after its click listener runs.
 */
package com.tapadoo.alerter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class Alerter {
    private static WeakReference<LinearLayout> current = new WeakReference<>(null);

    private final Activity activity;
    private final LinearLayout alert;
    private final TextView title;
    private final TextView text;
    private long duration = 3000;
    private boolean swipeToDismiss;
    private View.OnClickListener clickListener;

    private Alerter(Activity activity) {
        this.activity = activity;
        alert = new LinearLayout(activity);
        alert.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        alert.setPadding(pad, pad, pad, pad);
        title = new TextView(activity);
        text = new TextView(activity);
        title.setTextColor(0xFFFFFFFF);
        text.setTextColor(0xFFFFFFFF);
        alert.setBackgroundColor(0xFF333333);
        alert.addView(title);
        alert.addView(text);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Removes the banner on screen, if any (on the UI thread). */
    public static void hide() {
        final LinearLayout shown = current.get();
        current = new WeakReference<>(null);
        if (shown != null) {
            shown.post(() -> {
                if (shown.getParent() instanceof ViewGroup) {
                    ((ViewGroup) shown.getParent()).removeView(shown);
                }
            });
        }
    }

    public Alerter setTitle(CharSequence value) {
        title.setText(value);
        return this;
    }

    public Alerter setText(CharSequence value) {
        text.setText(value);
        return this;
    }

    public Alerter setDuration(long millis) {
        this.duration = millis;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        alert.setBackgroundColor(activity.getResources().getColor(colorRes, activity.getTheme()));
        return this;
    }

    public Alerter enableSwipeToDismiss() {
        this.swipeToDismiss = true;
        return this;
    }

    public Alerter setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    /** Adds the banner on the UI thread, so a push handler may call it from any thread. */
    public View show() {
        activity.runOnUiThread(() -> {
            hide();
            alert.setOnClickListener(v -> {
                if (clickListener != null) clickListener.onClick(v);
                else hide();
            });
            if (swipeToDismiss) {
                // A long press stands in for the library's swipe gesture to dismiss the banner.
                alert.setOnLongClickListener(v -> {
                    hide();
                    return true;
                });
            }
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            // The banner appears and is removed at once, without the library's slide-in and
            // slide-out animation.
            root.addView(alert, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            current = new WeakReference<>(alert);
            alert.postDelayed(() -> {
                if (current.get() == alert) hide();
            }, duration);
        });
        return alert;
    }
}
