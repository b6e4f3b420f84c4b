/*
 * Opens the notification detail screen with an int type under "TYPE" and a data string under
 * "DATA". The keys are exposed through static getters and their Companion forwards so the
 * receiving screen reads the same names.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.notification.NotificationDetailActivity;

import org.jetbrains.annotations.NotNull;

public final class NotificationDetailRouter {
   public static final String getDataKey() {
      return DATA_KEY;
   }

   public static final String getTypeKey() {
      return TYPE_KEY;
   }

   @NotNull
   private static final String TYPE_KEY = "TYPE";
   @NotNull
   private static final String DATA_KEY = "DATA";
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      @NotNull
      public final String getDataKey() {
         return NotificationDetailRouter.getDataKey();
      }

      @NotNull
      public final String getTypeKey() {
         return NotificationDetailRouter.getTypeKey();
      }

      public final void openNotificationDetail(@NotNull BaseActivity activity, int type, @NotNull String data) {
         Intent intent = new Intent(activity, NotificationDetailActivity.class);
         // The type goes in as an int extra, so the reader needs getIntExtra with the "TYPE" key;
         // a string lookup would not find it.
         intent.putExtra(this.getTypeKey(), type);
         intent.putExtra(this.getDataKey(), data);
         activity.startActivity(intent);
      }
   }
}
