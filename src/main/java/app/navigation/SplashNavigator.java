/*
 * Returns to the splash screen by finishing every activity in the caller's affinity and then
 * starting the splash activity, whose Intent flags are replaced by a fixed value.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.splash.SplashActivity;

import org.jetbrains.annotations.NotNull;

public final class SplashNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openSplash(@NotNull BaseActivity activity) {
            Intent it = new Intent(activity, SplashActivity.class);
            it.setFlags(67108864);
            activity.finishAffinity();
            activity.startActivity(it);
        }
    }
}
