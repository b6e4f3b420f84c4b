/*
 * Logs a show-private-key analytics event when an analytics client exists, then opens the private
 * key backup screen with the wallet under the key "WALLET". It takes any Context rather than only
 * a BaseActivity.
 */
package app.navigation;

import com.amplitude.api.AmplitudeClient;
import android.content.Context;
import android.content.Intent;

import com.alrobex.wallet.ui.backupWallet.backupPrivateKey.BackupPrivateKeyActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.analytics.events.EventNames;

public final class BackupPrivateKeyNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openBackupPrivateKey(@NotNull Context context, @Nullable String wallet) {
            EventNames.Companion companion = EventNames.Companion;
            AmplitudeClient amplitudeClient = companion.getAmplitude();
            if (amplitudeClient != null) {
                amplitudeClient.logEvent(companion.getShowPrivatekey());
            }
            Intent intent = new Intent(context, BackupPrivateKeyActivity.class);
            // A null wallet is stored as a null extra, so the receiving screen gets null when it
            // reads this key back.
            intent.putExtra("WALLET", wallet);
            context.startActivity(intent);
        }
    }
}
