/*
 * Launches the PIN code screen for a result, passing the app configuration as a string under
 * "ARGS_CONFIG" and an int type under "ARGS_TYPE". The outcome arrives in the caller's
 * onActivityResult under the request code it passed, which defaults to 987 through the mask
 * helper, so the caller compares against getRequestCode.
 */
package app.navigation;

import android.content.Intent;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration;
import com.alrobex.wallet.ui.securityAccess.pinCode.PinCodeAccessActivity;

import org.jetbrains.annotations.NotNull;

public final class PinCodeAccessRouter {
   public static final String getConfigKey() {
      return CONFIG_KEY;
   }

   public static final String getTypeKey() {
      return TYPE_KEY;
   }

   public static final int getRequestCode() {
      return PIN_REQUEST_CODE;
   }

   @NotNull
   private static final String TYPE_KEY = "ARGS_TYPE";
   @NotNull
   private static final String CONFIG_KEY = "ARGS_CONFIG";
   private static final int PIN_REQUEST_CODE = 987;
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      // Applies the default arguments selected by the mask.
      public static void openPinCodeAccessDefault$default(PinCodeAccessRouter.Companion router, BaseActivity activity, AppConfiguration appConfiguration, int type, int requestCode, int mask, Object marker) {
         // Bit 8 marks requestCode, the fourth argument, as omitted; it then becomes
         // PIN_REQUEST_CODE, 987.
         if ((mask & 8) != 0) {
            requestCode = router.getRequestCode();
         }

         router.openPinCodeAccess(activity, appConfiguration, type, requestCode);
      }

      @NotNull
      public final String getConfigKey() {
         return PinCodeAccessRouter.getConfigKey();
      }

      @NotNull
      public final String getTypeKey() {
         return PinCodeAccessRouter.getTypeKey();
      }

      public final int getRequestCode() {
         return PinCodeAccessRouter.getRequestCode();
      }

      public final void openPinCodeAccess(@NotNull BaseActivity activity, @NotNull AppConfiguration appConfiguration, int type, int requestCode) {
         Intent intent = new Intent(activity, PinCodeAccessActivity.class);
         // toJson2 gives the configuration as a string, so the screen reads it back with a string
         // lookup under the config key.
         intent.putExtra(this.getConfigKey(), appConfiguration.toJson2());
         intent.putExtra(this.getTypeKey(), type);
         // The result is delivered to this activity's onActivityResult, matched by requestCode.
         activity.startActivityForResult(intent, requestCode);
      }
   }
}
