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
import e.a.a.d_2;
import kotlin.c0.e.Intrinsics;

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
         // A missing active wallet counts as editable: the null-safe compare is then false and the
         // method returns true.
         TomoWallet wallet = (new WalletInteract(null, 1, null)).getActiveWallet(true);
         if (Intrinsics.areEqual(wallet != null ? wallet.getCreateFrom() : null, WalletType.READ_ONLY.getValue())) {
            d_2 dialog = new d_2(activity, null, 2, null);
            d_2.w(dialog, R.string.read_only_wallet, null, 2, null);
            d_2.o(dialog, R.string.read_only_wallet_2, null, null, 6, null);
            // The close button only dismisses; nothing is opened afterwards because the method has
            // already returned false.
            d_2.t(dialog, R.string.close, null, clicked -> {
               ((d_2) clicked).dismiss();
               return kotlin.w.a;
            }, 2, null);
            dialog.a(true);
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
         // Read-only wallets never reach WithdrawActivity; they see the dialog instead.
         if (this.ensureEditableWallet(activity)) {
            Intent intent = new Intent(activity, WithdrawActivity.class);
            // WithdrawData travels as Gson JSON under "ARGS_MODEL", the key getModelKey exposes to
            // the reading screen.
            intent.putExtra(this.getModelKey(), (new Gson()).toJson(model));
            activity.startActivity(intent);
         }
      }
   }
}
