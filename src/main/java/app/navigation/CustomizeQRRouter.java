/*
 * Opens the QR customization screen for one address, passed as a string extra; the key is exposed
 * through Companion.getAddressKey so the receiving screen reads the same name.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.addressDetail.customizeQR.CustomizeQRActivity;

import org.jetbrains.annotations.NotNull;

public final class CustomizeQRRouter {
   @NotNull
   private static final String ADDRESS_KEY = "address";
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      @NotNull
      public final String getAddressKey() {
         return ADDRESS_KEY;
      }

      /** The QR is built for the wallet shown, under "address". */
      public final void openCustomizeQR(@NotNull BaseActivity activity, @NotNull String address) {
         Intent intent = new Intent(activity, CustomizeQRActivity.class);
         // The key comes from getAddressKey rather than a literal, keeping sender and reader in
         // step if the constant changes.
         intent.putExtra(getAddressKey(), address);
         activity.startActivity(intent);
      }
   }
}
