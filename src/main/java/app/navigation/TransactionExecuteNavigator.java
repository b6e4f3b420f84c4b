/*
 * Opens the transaction execution screen with the transaction model as JSON, an execute flag and
 * the model token's isEth value. When the flow is over, finishOrGoHome either closes the current
 * activity or routes home.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.token.TokenBalance;
import com.alrobex.wallet.ui.transactionExecute.TransactionExecuteActivity;
import app.candidate.detail.SendTransactionViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransactionExecuteNavigator {
    @NotNull
    private static final String modelKey = "ARGS_MODEL";
    @NotNull
    private static final String isEthKey = "ARGS_IS_ETH";
    @NotNull
    private static final String executeKey = "ARGS_EXECUTE";
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        @NotNull
        public final String getModelKey() {
            return modelKey;
        }

        @NotNull
        public final String getIsEthKey() {
            return isEthKey;
        }

        @NotNull
        public final String getExecuteKey() {
            return executeKey;
        }

        private Launcher() {
        }

        public final void openTransactionExecute(@NotNull BaseActivity activity, @Nullable SendTransactionViewModel transactionViewModel, boolean execute) {
            // A null model makes the call do nothing: no Intent is built and no screen opens.
            if (transactionViewModel != null) {
                Intent intent = new Intent(activity, TransactionExecuteActivity.class);
                intent.putExtra(getModelKey(), transactionViewModel.toJson());
                intent.putExtra(getExecuteKey(), execute);
                String key = getIsEthKey();
                TokenBalance token = transactionViewModel.getToken();
                // When the model has no token, the extra holds null instead of a boolean, so the
                // receiving screen must handle a missing value.
                intent.putExtra(key, token != null ? token.isEth() : null);
                activity.startActivity(intent);
            }
        }

        /**
         * With goHome false this only closes the current activity, returning to whatever lies
         * beneath it; with true it hands off to HomeRouter, and this method does not finish the
         * activity itself.
         */
        public final void finishOrGoHome(@NotNull BaseActivity activity, boolean goHome) {
            if (!goHome) {
                activity.finish();
            } else {
                HomeRouter.Companion.openHome(activity);
            }
        }
    }
}
