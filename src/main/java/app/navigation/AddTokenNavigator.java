/*
 * Opens the add-token screen from a BaseActivity with a bare Intent and no extras, through the one
 * shared launcher instance that the private constructor keeps unique.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.tokenList.addToken.AddTokenActivity;

import org.jetbrains.annotations.NotNull;

public final class AddTokenNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openAddToken(@NotNull BaseActivity activity) {
            activity.startActivity(new Intent(activity, AddTokenActivity.class));
        }
    }
}
