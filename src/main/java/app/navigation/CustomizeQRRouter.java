package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.addressDetail.customizeQR.CustomizeQRActivity;

import org.jetbrains.annotations.NotNull;

public final class CustomizeQRRouter {
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void openCustomizeQR(@NotNull BaseActivity activity) {
         // No extras are passed; nothing from the caller reaches the screen through the intent.
         activity.startActivity(new Intent(activity, CustomizeQRActivity.class));
      }
   }
}
