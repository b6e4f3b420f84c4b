/*
 * Starts the account detail screen from a BaseActivity, putting the address and two boolean
 * options into the Intent under keys that the Launcher getters expose, so the receiving screen can
 * read them back with the same strings. Callers go through the shared navigator instance, and the
 * $default entry fills in any omitted booleans before it delegates to openAccountDetail.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.accountDetail.AccountDetailActivity;

import org.jetbrains.annotations.NotNull;

public final class AccountDetailNavigator {
    @NotNull
    private static final String addressKey = "address";
    @NotNull
    private static final String backToHomeKey = "ARGS_BACK_TO_HOME";
    @NotNull
    private static final String allowSwitchKey = "ARGS_ALLOW_SWITCH";
    public static final Launcher navigator = new Launcher();

    public static final class Launcher {
        @NotNull
        public final String getAddressKey() {
            return addressKey;
        }

        @NotNull
        public final String getAllowSwitchKey() {
            return allowSwitchKey;
        }

        @NotNull
        public final String getBackToHomeKey() {
            return backToHomeKey;
        }

        private Launcher() {
        }

        /**
         * Bit 4 of mask marks an omitted backToHome, which becomes false, and bit 8 marks an
         * omitted allowSwitch, which becomes true; with mask 12 both defaults apply and only the
         * activity and address come from the caller.
         */
        public static void openAccountDetail$default(Launcher launcher, BaseActivity baseActivity, String address, boolean backToHome, boolean allowSwitch, int mask, Object marker) {
            if ((mask & 4) != 0) {
                backToHome = false;
            }
            if ((mask & 8) != 0) {
                allowSwitch = true;
            }
            launcher.openAccountDetail(baseActivity, address, backToHome, allowSwitch);
        }

        public final void openAccountDetail(@NotNull BaseActivity activity, @NotNull String address, boolean backToHome, boolean allowSwitch) {
            Intent intent = new Intent(activity, AccountDetailActivity.class);
            intent.putExtra(getAddressKey(), address);
            intent.putExtra(getBackToHomeKey(), backToHome);
            intent.putExtra(getAllowSwitchKey(), allowSwitch);
            activity.startActivity(intent);
        }
    }
}
