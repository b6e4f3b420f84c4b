/*
 * Opens the system share chooser with a plain-text payload, such as a wallet address, through the
 * single Sharer instance.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.zoidpay.zoidpaywallet.R;

import app.wallet.core.util.AppLogger;

import org.jetbrains.annotations.NotNull;

/**
 * Open share dialog from android
 */
public final class ShareUtils {
    public static final Sharer instance = new Sharer();
    /**
     * Singleton
     */
    public static final class Sharer {
        private Sharer() {}

        public  void share(@NotNull String address, @NotNull Context context) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.share_via));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Both branches put the same text in EXTRA_TEXT; on newer versions the chooser
                    // also gets per-app replacement extras.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, address);

                    Bundle b = new Bundle();
                    b.putString(Intent.EXTRA_TEXT, address);

                    Bundle bb = new Bundle();

                    // EXTRA_REPLACEMENT_EXTRAS maps a package name to extras that replace the
                    // target's extras for that app only; here that app gets the same text in its
                    // own bundle.
                    bb.putBundle("com.facebook.katana", b);

                    chooserIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, bb);
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, address);
                }


                // setFlags replaces any existing flags with NEW_TASK alone; the chooser's result
                // returns to the activity under request code 191.
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ((Activity) context).startActivityForResult(chooserIntent, 191);
            } catch (Exception e) {
                // Any failure, including a ClassCastException when context is not an Activity, is
                // logged and the share is dropped without telling the caller.
                AppLogger.Companion.e(e);;
            }
        }
    }
}
