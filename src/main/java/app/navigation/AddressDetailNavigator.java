/*
 * Opens the address detail screen with the given address as its only extra.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.addressDetail.detail.AddressDetailActivity;

import org.jetbrains.annotations.NotNull;

public final class AddressDetailNavigator {
    @NotNull
    private static final String walletKey = "ARGS_WALLET";
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        @NotNull
        public final String getWalletKey() {
            return walletKey;
        }

        private Launcher() {
        }

        public final void openAddressDetail(@NotNull BaseActivity activity, @NotNull String address) {
            Intent intent = new Intent(activity, AddressDetailActivity.class);
            // The address is stored under the wallet key, not an address key, so the receiving
            // screen must read it with getWalletKey to find it.
            intent.putExtra(getWalletKey(), address);
            activity.startActivity(intent);
        }
    }
}
