/*
 * Opens the masternode voting screen with a candidate serialized by Gson and an int vote type. It
 * first looks up the active wallet and blocks the action for wallets created from an address,
 * showing a dialog instead. openVoteMasterNode runs the check before it builds the Intent, so no
 * screen opens for such a wallet.
 */
package app.navigation;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.gson.Gson;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.model.pojo.wallet.WalletType;
import com.alrobex.wallet.ui.tomomaster.vote.VoteMasterNodeActivity;
import com.zoidpay.zoidpaywallet.R;

import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

import app.wallet.interact.WalletInteract;

public final class VoteMasterNodeNavigator {
    @NotNull
    private static final String argsTypeKey = "ARGS_TYPE";
    @NotNull
    private static final String argsModelKey = "ARGS_MODEL";
    public static final Launcher launcher = new Launcher();

    public static final class Launcher {
        // Shows a notice and returns false when the active wallet is read-only
        private final boolean checkWalletNotReadOnly(BaseActivity activity) {
            // Each check builds its own WalletInteract with a null argument and asks it for the
            // active wallet with the force flag set.
            TomoWallet activeWallet = new WalletInteract(null).getActiveWallet(true);
            // A missing active wallet, or any creation type other than ADDRESS, counts as not
            // read-only and lets the launch go ahead.
            if (!Objects.equals(activeWallet != null ? activeWallet.getCreateFrom() : null, WalletType.ADDRESS)) {
                return true;
            }
            MaterialDialog materialDialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
            materialDialog.title(Integer.valueOf(R.string.read_only_wallet), null);
            materialDialog.message(Integer.valueOf(R.string.read_only_wallet_2), null, null);
            // The close button only dismisses the dialog; the caller has already received false by
            // the time it is pressed.
            materialDialog.positiveButton(Integer.valueOf(R.string.close), null, dialog -> {
                dialog.dismiss();
                return Unit.INSTANCE;
            });
            materialDialog.cancelOnTouchOutside(true);
            materialDialog.show();
            return false;
        }

        @NotNull
        public final String getArgsModelKey() {
            return argsModelKey;
        }

        @NotNull
        public final String getArgsTypeKey() {
            return argsTypeKey;
        }

        private Launcher() {
        }

        public final void openVoteMasterNode(@NotNull BaseActivity activity, @NotNull CandidateDetail model, int type) {
            if (!checkWalletNotReadOnly(activity)) {
                return;
            }
            Intent intent = new Intent(activity, VoteMasterNodeActivity.class);
            // The receiving screen gets the candidate as a Gson JSON string under the model key
            // and the type as an int under the type key.
            intent.putExtra(getArgsModelKey(), new Gson().toJson(model));
            intent.putExtra(getArgsTypeKey(), type);
            activity.startActivity(intent);
        }
    }
}
