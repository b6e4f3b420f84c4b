/*
 * Opens the withdraw screen for a WithdrawData model serialized to JSON under "ARGS_MODEL", but
 * only after checking the active wallet. When that wallet was created from an address, it shows a
 * read-only notice dialog and does not navigate.
 */
package app.navigation;

import android.content.Intent;

import com.google.gson.Gson;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.reward.WithdrawData;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.model.pojo.wallet.WalletType;
import com.alrobex.wallet.ui.tomomaster.withdraw.WithdrawActivity;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.annotations.NotNull;

import app.wallet.interact.WalletInteract;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class WithdrawRouter {
   public static final String getModelKey() {
      return ARG_MODEL_KEY;
   }

   @NotNull
   private static final String ARG_MODEL_KEY = "ARGS_MODEL";
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      // Shows a notice and returns false when the active wallet is read-only.
      private final boolean ensureEditableWallet(BaseActivity activity) {
         // A null active wallet yields null in the comparison, which is not WalletType.ADDRESS, so
         // the check passes and navigation goes ahead.
         TomoWallet wallet = (new WalletInteract(null)).getActiveWallet(true);
         if (Intrinsics.areEqual(wallet != null ? wallet.getCreateFrom() : null, WalletType.ADDRESS)) {
            MaterialDialog dialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
            dialog.title(R.string.read_only_wallet, null);
            dialog.message(R.string.read_only_wallet_2, null, null);
            // The Close button only dismisses the dialog; returning Unit.INSTANCE satisfies the
            // Kotlin callback type.
            dialog.positiveButton(R.string.close, null, clicked -> {
               clicked.dismiss();
               return Unit.INSTANCE;
            });
            // Touching outside also dismisses the dialog, with the same outcome of no navigation.
            dialog.cancelOnTouchOutside(true);
            dialog.show();
            return false;
         } else {
            return true;
         }
      }

      @NotNull
      public final String getModelKey() {
         return WithdrawRouter.getModelKey();
      }

      public final void openWithdraw(@NotNull BaseActivity activity, @NotNull WithdrawData model) {
         if (this.ensureEditableWallet(activity)) {
            Intent intent = new Intent(activity, WithdrawActivity.class);
            // Gson turns the model into a string, which the receiver reads back under getModelKey.
            intent.putExtra(this.getModelKey(), (new Gson()).toJson(model));
            activity.startActivity(intent);
         }
      }
   }
}
