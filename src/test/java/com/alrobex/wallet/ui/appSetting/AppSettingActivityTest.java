/*
 * Checks that the settings switches show the stored configuration. It also checks that toggling
 * the notifications row signs every wallet of this device out of the backend and then back in. The
 * second test creates two wallets, signs the device in through the push service's new-token
 * callback, and opens settings from home. It then polls deviceHolds with FromHome.waitUntil,
 * because signing in and out finish asynchronously.
 */
package com.alrobex.wallet.ui.appSetting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Switch;

import app.config.store.RealAppConfigRepository;
import app.wallet.util.DeviceUtil;

import com.alrobex.wallet.service.fcm.FCMService;
import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.google.gson.JsonObject;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

    @Test
    public void switchesShowTheStoredConfiguration() {
        // A configuration record is created from what readSingle returns, so one exists before the
        // flag is written.
        RealAppConfigRepository config = new RealAppConfigRepository(null);
        config.create(config.readSingle(null, null), null);
        // setLockEnabled writes the notification flag.
        config.setLockEnabled(true, null);

        // The activity is built after the write, so setup reads the values already stored.
        AppSettingActivity activity = Robolectric.buildActivity(AppSettingActivity.class).setup().get();

        assertTrue(((Switch) activity.findViewById(R.id.switchNotification)).isChecked());
        // The passcode switch stays off, since only the flag set above was written.
        assertFalse(((Switch) activity.findViewById(R.id.switchPassCodeUnlockWallet)).isChecked());
    }

    /** Runs against the backend stand-in of stubs/backend, which keeps the wallets signed in per device. */
    @Test
    public void theNotificationsRowSignsTheWalletsOutAndInAgain() throws Exception {
        FromHome first = FromHome.walletWith(0, 0);
        FromHome second = FromHome.walletWith(0, 0);
        Robolectric.setupService(FCMService.class).onNewToken("token-settings"); // the push service signs the device in
        // Waits until the backend lists both wallets for this device before the row is toggled.
        FromHome.waitUntil(() -> deviceHolds(first, second));
        shadowOf(FromHome.open(HomeActivity.class)).clickMenuItem(android.R.id.home);
        AppSettingActivity settings = FromHome.next(AppSettingActivity.class);
        Switch notifications = settings.findViewById(R.id.switchNotification);
        // The switch sits two levels inside its row. The click goes to that row view, and the
        // switch must follow it.
        View row = (View) notifications.getParent().getParent();

        row.performClick();
        // After the first click the switch must be off and neither wallet may be listed. The
        // second click must restore both.
        FromHome.waitUntil(() -> !notifications.isChecked() && !deviceHolds(first) && !deviceHolds(second));
        row.performClick();
        FromHome.waitUntil(() -> notifications.isChecked() && deviceHolds(first, second));
    }

    /** Whether the backend has all these wallets signed in for this device (signing out none answers its list). */
    private static boolean deviceHolds(FromHome... wallets) {
        // The body names this device and a fixed address that none of the test wallets uses.
        JsonObject body = new JsonObject();
        body.addProperty("deviceId", DeviceUtil.Companion.getDeviceId());
        body.addProperty("address", "0x0000000000000000000000000000000000000001");
        try {
            String answer = FromHome.backend("api/accounts/signout", body).toString();
            for (FromHome wallet : wallets) {
                // Addresses are matched as lowercase substrings of the raw JSON text, so the
                // answer must carry them in lower case.
                if (!answer.contains(wallet.address.toLowerCase())) return false;
            }
            // With no wallets passed the loop checks nothing and the answer is true.
            return true;
        } catch (Exception e) {
            // Any request or parse failure fails the test instead of reading as false.
            throw new AssertionError(e);
        }
    }
}
