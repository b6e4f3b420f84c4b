/*
 * Starts the troubleshooting screen for a result and then logs an access analytics event; the
 * result is delivered to the calling activity's result callback with the fixed request code.
 */
package app.navigation;

import com.amplitude.api.AmplitudeClient;
import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.applicationTroubleShooting.ApplicationTroubleShootingActivity;

import org.jetbrains.annotations.NotNull;

import app.analytics.events.EventNames;

public final class TroubleShootingNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openTroubleShooting(@NotNull BaseActivity activity) {
            // 1987 is the request code for the result
            activity.startActivityForResult(new Intent(activity, ApplicationTroubleShootingActivity.class), 1987);
            // The event is logged after the start call and only when an analytics client exists,
            // so a missing client leaves the navigation unaffected.
            EventNames.Companion companion = EventNames.Companion;
            AmplitudeClient amplitudeClient = companion.getAmplitude();
            if (amplitudeClient != null) {
                amplitudeClient.logEvent(companion.getAccessAppTs());
            }
        }
    }
}
