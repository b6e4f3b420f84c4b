/*
 * Starts either the advanced settings screen or the network switching screen from a BaseActivity,
 * each with a plain Intent and no extras, through one shared launcher whose private constructor
 * prevents other instances.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.advanceSetting.AdvanceSettingActivity;
import com.alrobex.wallet.ui.advanceSetting.switchNetwork.SwitchNetworkActivity;

import org.jetbrains.annotations.NotNull;

public final class AdvanceSettingNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openAdvanceSetting(@NotNull BaseActivity activity) {
            activity.startActivity(new Intent(activity, AdvanceSettingActivity.class));
        }

        public final void openSwitchNetwork(@NotNull BaseActivity activity) {
            activity.startActivity(new Intent(activity, SwitchNetworkActivity.class));
        }
    }
}
