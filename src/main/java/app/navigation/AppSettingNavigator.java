/*
 * Opens the app settings screen from a BaseActivity with an Intent that has no extras, using the
 * one shared launcher instance that the private constructor enforces.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.appSetting.AppSettingActivity;

import org.jetbrains.annotations.NotNull;

public final class AppSettingNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openAppSetting(@NotNull BaseActivity activity) {
            activity.startActivity(new Intent(activity, AppSettingActivity.class));
        }
    }
}
