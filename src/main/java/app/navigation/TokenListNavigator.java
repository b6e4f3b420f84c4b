/*
 * Opens the token list screen from a BaseActivity with a plain Intent and no extras, through the
 * single shared launcher instance.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.tokenList.TokenListActivity;

import org.jetbrains.annotations.NotNull;

public final class TokenListNavigator {
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        private Launcher() {
        }

        public final void openTokenList(@NotNull BaseActivity activity) {
            activity.startActivity(new Intent(activity, TokenListActivity.class));
        }
    }
}
