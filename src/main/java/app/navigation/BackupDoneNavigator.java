/*
 * Logs a completed-backup analytics event and then opens the backup-done screen, passing the
 * wallet address under the literal key "address".
 */
package app.navigation;

import com.amplitude.api.AmplitudeClient;
import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.backupWallet.backupDone.BackupWalletDoneActivity;

import org.jetbrains.annotations.NotNull;

import app.analytics.events.EventNames;

public final class BackupDoneNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openBackupDone(@NotNull BaseActivity activity, @NotNull String address) {
            EventNames.Companion companion = EventNames.Companion;
            AmplitudeClient amplitudeClient = companion.getAmplitude();
            // The analytics client may be absent, in which case the event is skipped and the
            // screen still opens.
            if (amplitudeClient != null) {
                amplitudeClient.logEvent(companion.getCompletedBackup());
            }
            Intent it = new Intent(activity, BackupWalletDoneActivity.class);
            it.putExtra("address", address);
            activity.startActivity(it);
        }
    }
}
