/*
 * Checks a PIN set through settings at the next app start. restartWithPin creates the PIN by
 * typing it twice, hands the result back to settings, then launches the app from splash through
 * the access gateway to the PIN screen. The splash and gate fields keep those two screens so a
 * test can pass results back up the chain in reverse order. One test then opens the app with the
 * right PIN; the other checks that five wrong entries lock the gate for about a minute.
 */
package com.alrobex.wallet.ui.securityAccess.pinCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration.AuthFailRecord;
import com.alrobex.wallet.ui.appSetting.AppSettingActivity;
import com.alrobex.wallet.ui.onboarding.OnboardingActivity;
import com.alrobex.wallet.ui.securityAccess.accessGateway.AccessGatewayActivity;
import com.alrobex.wallet.ui.splash.AppStart;
import com.alrobex.wallet.ui.splash.SplashActivity;
import com.zoidpay.zoidpaywallet.R;

import app.config.store.RealAppConfigRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PinCodeAccessActivityTest {
    private static final String PIN = "135790";
    /**
     * Indexed by digit: digit minus '0' gives the button, so '7' maps to index 7 and btnKey7; the
     * PIN strings must hold digits only.
     */
    private static final int[] KEYS = {R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
            R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9};

    private static void type(PinCodeAccessActivity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /**
     * Set by restartWithPin and used by a test to return results to these screens.
     */
    private SplashActivity splash;
    private AccessGatewayActivity gate;

    /** Sets the PIN as settings does, turns on its use at opening, then restarts the app up to the PIN screen. */
    private PinCodeAccessActivity restartWithPin() {
        ActivityController<AppSettingActivity> settings = Robolectric.buildActivity(AppSettingActivity.class).setup();
        settings.get().findViewById(R.id.btnAddAccount).performClick();
        PinCodeAccessActivity create = AppStart.next(PinCodeAccessActivity.class);
        type(create, PIN);
        // After the first entry the screen stays open for the confirmation; the second identical
        // entry completes it.
        assertFalse(create.isFinishing());
        type(create, PIN);
        AppStart.returnResult(settings.get(), create);
        // Pausing and resuming lets settings refresh after the returned result before the next
        // button is pressed.
        settings.pause().resume();
        settings.get().findViewById(R.id.btnChangePassCode).performClick();

        splash = AppStart.launch();
        gate = AppStart.next(AccessGatewayActivity.class);
        return AppStart.next(PinCodeAccessActivity.class);
    }

    @Test
    public void pinSetInSettingsLetsTheAppOpenAfterARestart() {
        PinCodeAccessActivity verify = restartWithPin();
        // A wrong PIN must leave the screen open.
        type(verify, "000000");
        assertFalse(verify.isFinishing());
        type(verify, PIN);
        // Results go back in reverse order of starting: PIN screen to gate, gate to splash, after
        // which onboarding is expected.
        AppStart.returnResult(gate, verify);
        AppStart.returnResult(splash, gate);
        AppStart.next(OnboardingActivity.class);
    }

    @Test
    public void fiveWrongPinsLockTheGateForAMinute() {
        PinCodeAccessActivity verify = restartWithPin();
        for (int i = 0; i < 5; i++) {
            type(verify, "000000");
        }
        // Reads the stored record of failed attempts.
        AuthFailRecord record = new RealAppConfigRepository(null).readSingle(null, null).getAuthFailRecord();
        long lockedFor = record.getUnlockTime() - System.currentTimeMillis();
        // The window allows up to five seconds between locking and this read of an unlock time one
        // minute ahead.
        assertTrue(record.getLocked() && lockedFor > 55_000 && lockedFor <= 60_000);
        // The right PIN during the lock is refused: the screen stays open and an error is shown.
        type(verify, PIN);
        assertFalse(verify.isFinishing());
        assertTrue(((TextView) verify.findViewById(R.id.txtPinError)).getText().length() > 0);
    }
}
