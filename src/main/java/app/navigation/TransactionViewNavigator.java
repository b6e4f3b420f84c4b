/*
 * Opens the transaction view screen by copying a caller-built Bundle into the Intent unchanged.
 * The transaction key is exposed for callers and the screen to share, but this class writes no
 * entry under it.
 */
package app.navigation;

import android.content.Intent;
import android.os.Bundle;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.transactionView.TransactionViewActivity;

import org.jetbrains.annotations.NotNull;

public final class TransactionViewNavigator {
    @NotNull
    private static final String transactionKey = "ARGS_TRANSACTION";
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        @NotNull
        public final String getTransactionKey() {
            return transactionKey;
        }

        private Launcher() {
        }

        public final void openTransactionView(@NotNull BaseActivity activity, @NotNull Bundle extras) {
            Intent intent = new Intent(activity, TransactionViewActivity.class);
            intent.putExtras(extras);
            activity.startActivity(intent);
        }
    }
}
