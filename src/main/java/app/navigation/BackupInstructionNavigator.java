/*
 * Opens the backup instruction screen with the wallet address under the literal key "address"; a
 * default-argument entry lets callers leave out the address.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.backupWallet.instruct.BackupWalletInstructionActivity;

import org.jetbrains.annotations.NotNull;

public final class BackupInstructionNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public static /* synthetic */ void openBackupInstruction$default(Launcher launcher, BaseActivity baseActivity, String address, int mask, Object marker) {
            // Bit 2 of mask marks an omitted address, which is replaced by an empty string before
            // delegating, so the extra is always put even when the caller gave no address.
            if ((mask & 2) != 0) {
                address = "";
            }
            launcher.openBackupInstruction(baseActivity, address);
        }

        public final void openBackupInstruction(@NotNull BaseActivity activity, @NotNull String address) {
            Intent it = new Intent(activity, BackupWalletInstructionActivity.class);
            it.putExtra("address", address);
            activity.startActivity(it);
        }
    }
}
