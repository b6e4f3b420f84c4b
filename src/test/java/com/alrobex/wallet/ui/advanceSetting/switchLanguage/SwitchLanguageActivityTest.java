/*
 * Picks French on the language screen and checks that only its tick shows. It confirms with a
 * touch, then checks three things: the stored language, that application resources now resolve in
 * French, and that the splash screen is started next.
 */
package com.alrobex.wallet.ui.advanceSetting.switchLanguage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.wallet.util.AppPreferences;

import com.alrobex.wallet.ui.splash.SplashActivity;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchLanguageActivityTest {

    @Test
    public void aConfirmedLanguageIsStoredAndTheAppRestarts() {
        SwitchLanguageActivity activity = Robolectric.buildActivity(SwitchLanguageActivity.class).setup().get();

        activity.findViewById(R.id.containerLangFr).performClick();
        // Selecting a row shows its tick and hides the English one, so exactly one language reads
        // as chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLangFr).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgLangEn).getVisibility());
        tap(activity.findViewById(R.id.txtConfirm));

        assertEquals("fr", AppPreferences.Companion.init(activity).getLanguage());
        // The string is read through the application, not the activity. This shows the locale
        // change reaches the app's own resources beyond this screen.
        assertEquals("Annuler", activity.getApplication().getString(R.string.cancel));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends a DOWN and then an UP at point (1, 1) with the same timestamp. The view sees a
     * complete tap near its top-left corner, not a performClick call.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
