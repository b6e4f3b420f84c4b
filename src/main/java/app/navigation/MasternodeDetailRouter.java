/*
 * Starts the masternode detail screen from a BaseActivity through the Companion singleton, with no
 * extras attached and no result expected.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.masterNodeDetail.MasternodeDetailActivity;

import org.jetbrains.annotations.NotNull;

public final class MasternodeDetailRouter {
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void openMasternodeDetail(@NotNull BaseActivity activity) {
         activity.startActivity(new Intent(activity, MasternodeDetailActivity.class));
      }
   }
}
