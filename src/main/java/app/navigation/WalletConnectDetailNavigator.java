/*
 * Opens the WalletConnect detail screen with a data string and then finishes the calling activity,
 * so the new screen replaces the caller instead of sitting above it in the back stack.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.walletConnect.WalletConnectDetailActivity;

import org.jetbrains.annotations.NotNull;

public final class WalletConnectDetailNavigator {
    @NotNull
    private static final String dataKey = "ARGS_DATA";
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        @NotNull
        public final String getDataKey() {
            return dataKey;
        }

        private Launcher() {
        }

        public final void openWalletConnectDetail(@NotNull BaseActivity activity, @NotNull String data) {
            Intent intent = new Intent(activity, WalletConnectDetailActivity.class);
            intent.putExtra(getDataKey(), data);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
