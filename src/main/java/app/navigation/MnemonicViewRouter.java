/*
 * Starts the mnemonic view screen, passing the possibly null wallet string under "WALLET", the
 * same key the mnemonic confirmation route uses.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.alrobex.wallet.ui.createWallet.mnemonicView.MnemonicViewActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MnemonicViewRouter {
   public MnemonicViewRouter() {
   }

   public final void openMnemonicView(@NotNull Context context, @Nullable String wallet) {
      Intent intent = new Intent(context, MnemonicViewActivity.class);
      intent.putExtra("WALLET", wallet);
      context.startActivity(intent);
   }
}
