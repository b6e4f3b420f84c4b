/*
 * Opens the home screen as the new root of the task, passing the current token balance as a string
 * under "args_token" and, in the wallet variant, the wallet's JSON under "args_wallet". Both
 * methods finish the activities of the caller's affinity before starting home.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.token.TokenBalance;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.ui.home.HomeActivity;

import org.jetbrains.annotations.NotNull;

public final class HomeRouter {
   @NotNull
   private static final String TOKEN_KEY = "args_token";
   @NotNull
   private static final String WALLET_KEY = "args_wallet";
   public static final Companion Companion = new Companion();

   public static final String getTokenKey() {
      return TOKEN_KEY;
   }

   public static final String getWalletKey() {
      return WALLET_KEY;
   }

   public static final class Companion {
      private Companion() {
      }

      @NotNull
      public final String getTokenKey() {
         return HomeRouter.getTokenKey();
      }

      @NotNull
      public final String getWalletKey() {
         return HomeRouter.getWalletKey();
      }

      public final void openHome(@NotNull BaseActivity activity) {
         Intent intent = new Intent(activity, HomeActivity.class);
         intent.putExtra(this.getTokenKey(), TokenBalance.Companion.getInstance().writeToString());
         // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing
         // home instance.
         intent.setFlags(67108864);
         // finishAffinity runs before startActivity, closing the caller and the screens below it
         // of the same affinity so the back button cannot return to them.
         activity.finishAffinity();
         activity.startActivity(intent);
      }

      public final void openHomeWithWallet(@NotNull BaseActivity activity, @NotNull TomoWallet wallet) {
         try {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra(this.getTokenKey(), TokenBalance.Companion.getInstance().writeToString());
            intent.putExtra(this.getWalletKey(), wallet.toJson());
            intent.setFlags(67108864);
            activity.finishAffinity();
            activity.startActivity(intent);
         } catch (Exception ignored) {
            // Failures while opening the home screen are ignored.
         }

      }
   }
}
