/*
 * Starts the import-wallet screen with one boolean extra, "includeCreateWallet", whose meaning the
 * receiving screen decides.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.alrobex.wallet.ui.importWallet.ImportWalletActivity;

import org.jetbrains.annotations.NotNull;

public final class ImportWalletRouter {
   public ImportWalletRouter() {
   }

   // Applies the default arguments selected by the mask.
   public static void openImportWalletDefault$default(ImportWalletRouter router, Context context, boolean includeCreateWallet, int mask, Object marker) {
      // Bit 2 marks includeCreateWallet as omitted, so a call without it sends false.
      if ((mask & 2) != 0) {
         includeCreateWallet = false;
      }

      router.openImportWallet(context, includeCreateWallet);
   }

   public final void openImportWallet(@NotNull Context context, boolean includeCreateWallet) {
      Intent intent = new Intent(context, ImportWalletActivity.class);
      intent.putExtra("includeCreateWallet", includeCreateWallet);
      context.startActivity(intent);
   }
}
