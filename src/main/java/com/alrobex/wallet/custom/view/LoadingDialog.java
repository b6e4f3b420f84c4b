/*
 * Full-screen loading dialog that can switch to a one-shot success animation and then notify a
 * listener. onCreate runs when the dialog is first shown and binds the views, so showSuccess needs
 * it to have run first. showSuccess hides the loading view and message and loads the check
 * animation into the Lottie view. A three-second ValueAnimator then drives that animation's
 * progress, and when the animator ends the listener is called; the dialog itself does not dismiss
 * here.
 */
package com.alrobex.wallet.custom.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zoidpay.zoidpaywallet.R;

public class LoadingDialog extends Dialog {

    View loadingView;
    LottieAnimationView animationView;
    TextView messageView;
    DismissListener listener;

    public LoadingDialog(final Context context, DismissListener listener) {
        super(context);
        this.listener = listener;
    }

    private void updateProgress(ValueAnimator valueAnimator) {
        float progress =  (float) valueAnimator.getAnimatedFraction();
        // Progress follows the animator's fraction from 0 to 1, so the animation plays once over
        // the animator's duration whatever its own length.
        animationView.setProgress(progress);
    }

    public void showSuccess() {
        View loadingView = this.loadingView;
        loadingView.setVisibility(View.GONE);
        this.animationView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);


        animationView.setAnimation("lottiefile/check_done.json");
        // Looping is off because progress is set by hand from the animator below, not by playing
        // the view.
        animationView.loop(false);


        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(3000);
        valueAnimator.addUpdateListener(v -> updateProgress((ValueAnimator) v));
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator arg0) {
                listener.onDismiss();
            }
            @Override
            public void onAnimationCancel(Animator arg0) {
            }
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            @Override
            public void onAnimationStart(Animator arg0) {
            }
        });
        valueAnimator.start();
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_loading_full_screen);
        this.setCanceledOnTouchOutside(false);

        ImageView imgLogo = findViewById(R.id.img_logo_1);
        messageView = findViewById(R.id.txt_message);
        animationView = findViewById(R.id.animation_view);
        loadingView = findViewById(R.id.loading_view);
    }

    @Override
    public void show() {
        // A transparent window background lets the full-screen layout draw without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.show();
    }


    // Back press is ignored while the dialog is shown
    @Override
    public void onBackPressed() {

    }

    public static interface DismissListener {
        void onDismiss();
    }
}
