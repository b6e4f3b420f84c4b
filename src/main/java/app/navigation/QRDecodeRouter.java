/*
 * Drives camera QR scanning both ways: startScan asks for the camera permission through Dexter
 * and, once it is granted, starts the scan screen for a result under request code 1381; the scan
 * screen then ends itself through returnScanResult with the decoded text or through cancelScan.
 * The caller reads the text from the result intent under "ARG_RESULT".
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.ui.qrCodeScan.QRDecodeActivity;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.wallet.core.util.AppLogger;
import app.wallet.util.Toaster;

public final class QRDecodeRouter {
   public static final String getResultKey() {
      return RESULT_KEY;
   }

   public static final int getRequestCode() {
      return QR_REQUEST_CODE;
   }

   private static final int QR_REQUEST_CODE = 1381;
   @NotNull
   private static final String RESULT_KEY = "ARG_RESULT";
   @NotNull
   public static final Companion Companion = new Companion();

   public static final class Companion {
      private Companion() {
      }

      public final void cancelScan(@NotNull QRDecodeActivity activity) {
         // 0 is Activity.RESULT_CANCELED, so the caller gets no data intent.
         activity.setResult(0);
         activity.finish();
      }

      public final void returnScanResult(@NotNull QRDecodeActivity activity, @NotNull String data) {
         Intent intent = new Intent();
         intent.putExtra(this.getResultKey(), data);
         // -1 is Activity.RESULT_OK, paired with the intent that holds the decoded string.
         activity.setResult(-1, intent);
         activity.finish();
      }

      @NotNull
      public final String getResultKey() {
         return QRDecodeRouter.getResultKey();
      }

      public final int getRequestCode() {
         return QRDecodeRouter.getRequestCode();
      }

      public final void startScan(@NotNull final Context context) {
         // The context is cast to BaseActivity both here and in the granted callback, so passing
         // any other Context throws ClassCastException.
         Dexter.withActivity((BaseActivity)context).withPermission("android.permission.CAMERA").withListener(new PermissionListener() {
            @Override
            public void onPermissionDenied(@Nullable PermissionDeniedResponse response) {
               AppLogger.Companion.log("onPermissionDenied");
               // A denial only logs and shows a toast; the scan screen is not started, so the
               // caller gets no result.
               Toaster.Companion.show(R.string.camera_permission_denied);
            }

            @Override
            public void onPermissionGranted(@Nullable PermissionGrantedResponse response) {
               Intent intent = new Intent(context, QRDecodeActivity.class);
               ((BaseActivity)context).startActivityForResult(intent, QRDecodeRouter.Companion.getRequestCode());
            }

            @Override
            public void onPermissionRationaleShouldBeShown(@Nullable PermissionRequest request, @Nullable PermissionToken token) {
               AppLogger.Companion.log("onPermissionRationaleShouldBeShown");
               // No rationale is shown; the permission request resumes at once.
               token.continuePermissionRequest();
            }
         }).onSameThread().check();
      }
   }
}
