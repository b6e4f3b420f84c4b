/*
 * Starts the language switch screen from a BaseActivity through the Companion singleton; nothing
 * is passed and no result is expected back.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.advanceSetting.switchLanguage.SwitchLanguageActivity;

import org.jetbrains.annotations.NotNull;

public final class SwitchLanguageRouter {
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void openSwitchLanguage(@NotNull BaseActivity activity) {
         activity.startActivity(new Intent(activity, SwitchLanguageActivity.class));
      }
   }
}
