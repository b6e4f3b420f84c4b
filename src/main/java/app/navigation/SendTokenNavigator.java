/*
 * Opens the send-token screen in one of two ways: with a transaction model serialized to JSON plus
 * a caller-chosen open type, or with raw deep-link data and a destination address plus the fixed
 * type five. Both ways use the same model and flag keys, so the receiving screen can tell them
 * apart only by the flag value. The type constants and key getters are exposed so that callers and
 * that screen agree on the same values.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.sendToken.SendTokenActivity;
import app.candidate.detail.SendTransactionViewModel;

import org.jetbrains.annotations.NotNull;

public final class SendTokenNavigator {
    @NotNull
    private static final String argsModelKey = "ARGS_MODEL";
    @NotNull
    private static final String argsFlagKey = "ARGS_FLAG";
    @NotNull
    private static final String addressKey = "address";
    private static final int typeThree = 3;
    private static final int typeFour = 4;
    private static final int typeFive = 5;
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        @NotNull
        public final String getAddressKey() {
            return addressKey;
        }

        @NotNull
        public final String getArgsFlagKey() {
            return argsFlagKey;
        }

        @NotNull
        public final String getArgsModelKey() {
            return argsModelKey;
        }

        public final int getTypeFive() {
            return typeFive;
        }

        public final int getTypeFour() {
            return typeFour;
        }

        public final int getTypeThree() {
            return typeThree;
        }

        private Launcher() {
        }

        /**
         * Bit 4 of mask marks an omitted toAddress, which becomes an empty string, so callers may
         * pass only the activity and the deep-link data.
         */
        public static void openSendTokenFromDeepLink$default(Launcher launcher, BaseActivity baseActivity, String deepLinkData, String toAddress, int mask, Object marker) {
            if ((mask & 4) != 0) {
                toAddress = "";
            }
            launcher.openSendTokenFromDeepLink(baseActivity, deepLinkData, toAddress);
        }

        public final void openSendTokenForTransaction(@NotNull BaseActivity activity, @NotNull SendTransactionViewModel transactionViewModel, int typeOpen) {
            Intent intent = new Intent(activity, SendTokenActivity.class);
            // The model travels as the JSON string from toJson, so the receiving side must parse
            // that JSON to rebuild it.
            intent.putExtra(getArgsModelKey(), transactionViewModel.toJson());
            intent.putExtra(getArgsFlagKey(), typeOpen);
            activity.startActivity(intent);
        }

        public final void openSendTokenFromDeepLink(@NotNull BaseActivity activity, @NotNull String deepLinkData, @NotNull String toAddress) {
            Intent intent = new Intent(activity, SendTokenActivity.class);
            // Here the model key holds the deep-link data as given rather than a serialized model;
            // the flag set below marks the difference.
            intent.putExtra(getArgsModelKey(), deepLinkData);
            intent.putExtra(getAddressKey(), toAddress);
            intent.putExtra(getArgsFlagKey(), getTypeFive());
            activity.startActivity(intent);
        }
    }
}
