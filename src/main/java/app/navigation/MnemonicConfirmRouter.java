/*
 * Starts the mnemonic confirmation screen with the wallet string under "WALLET"; the value may be
 * null, and the mnemonic view route uses the same key.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.alrobex.wallet.ui.createWallet.mnemonicConfirm.MnemonicConfirmActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MnemonicConfirmRouter {
   public MnemonicConfirmRouter() {
   }

   public final void openMnemonicConfirm(@NotNull Context context, @Nullable String wallet) {
      Intent intent = new Intent(context, MnemonicConfirmActivity.class);
      intent.putExtra("WALLET", wallet);
      context.startActivity(intent);
   }
}
