/*
 * Opens the saved web items screen for a result with request code 2291, passing an int type under
 * "type"; the caller matches that code in onActivityResult.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.webSavedItem.WebSavedItemActivity;

import org.jetbrains.annotations.NotNull;

public final class WebSavedItemRouter {
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void openWebSavedItem(@NotNull BaseActivity activity, int type) {
         Intent intent = new Intent(activity, WebSavedItemActivity.class);
         intent.putExtra("type", type);
         activity.startActivityForResult(intent, 2291);
      }
   }
}
