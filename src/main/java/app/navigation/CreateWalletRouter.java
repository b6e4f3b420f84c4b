/*
 * Starts the create-wallet screen from any Context with no extras; the method is an instance
 * method, so a router object is needed.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.alrobex.wallet.ui.createWallet.createWallet.CreateWalletActivity;

import org.jetbrains.annotations.NotNull;

public final class CreateWalletRouter {
   public CreateWalletRouter() {
   }

   public final void openCreateWallet(@NotNull Context context) {
      context.startActivity(new Intent(context, CreateWalletActivity.class));
   }
}
