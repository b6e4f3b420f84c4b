/*
 * Starts the community screen from a BaseActivity through the Companion singleton, passing no
 * extras and expecting no result.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.community.CommunityActivity;

import org.jetbrains.annotations.NotNull;

public final class CommunityRouter {
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void openCommunity(@NotNull BaseActivity activity) {
         activity.startActivity(new Intent(activity, CommunityActivity.class));
      }
   }
}
