/*
 * Checks the receive screen that home's receive button opens. The first test checks the address
 * label, the address encoded in its QR picture, and the copy button filling the clipboard. The
 * second test opens the customize screen and checks that its QR carries the typed amount and
 * message. It then checks that saving adds one picture to the gallery and shares that picture
 * through a chooser. Each test builds a wallet with FromHome.walletWith, taps through home and
 * picks up each started screen with FromHome.next. Every check that reads a QR goes through the
 * two decode helpers.
 */
package com.alrobex.wallet.ui.addressDetail.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrobex.wallet.ui.addressDetail.customizeQR.CustomizeQRActivity;
import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zoidpay.zoidpaywallet.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The receive screen, opened from home's receive button. */
@RunWith(RobolectricTestRunner.class)
public class AddressDetailActivityTest {
    @Test
    public void showsTheAddressAndItsQrAndCopiesIt() throws Exception {
        // The wallet's address is the expected value for the label, the QR and the clipboard
        // alike.
        FromHome wallet = FromHome.walletWith(0, 0);
        FromHome.tap(FromHome.open(HomeActivity.class).findViewById(R.id.btnReceive));
        AddressDetailActivity screen = FromHome.next(AddressDetailActivity.class);

        assertEquals(wallet.address, ((TextView) screen.findViewById(R.id.txtWalletAddress)).getText().toString());
        // The QR view must hold a BitmapDrawable, or the cast in decode fails.
        assertEquals(wallet.address, decode(screen.findViewById(R.id.imgQrCode)));
        FromHome.tap(screen.findViewById(R.id.btnCopy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so the copy must put the address there as
        // text.
        assertEquals(wallet.address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Native graphics mode makes Robolectric render real pixels, which lets the saved file be
     * decoded from disk and not only the in-memory view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCustomizedQrCarriesTheAmountAndTheMessage() throws Exception {
        FromHome wallet = FromHome.walletWith(0, 0);
        FromHome.tap(FromHome.open(HomeActivity.class).findViewById(R.id.btnReceive));
        FromHome.tap(FromHome.next(AddressDetailActivity.class).findViewById(R.id.btnCustomizeQR));
        CustomizeQRActivity screen = FromHome.next(CustomizeQRActivity.class);

        ((EditText) screen.findViewById(R.id.edtAmount)).setText("1.5");
        ((EditText) screen.findViewById(R.id.edtMessage)).setText("lunch");

        // The QR updates from the typed fields with no button pressed, giving a URI of scheme,
        // address and a query with amount before message.
        assertEquals("alrobex:" + wallet.address + "?amount=1.5&message=lunch", decode(screen.findViewById(R.id.imgQrCode)));

        // Saved with storage granted: offered to the gallery, then shared as the QR's picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is granted beforehand, so the save goes ahead with no permission prompt.
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals(screen.getString(R.string.view_on_photo_gallery), ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_STREAM is the
        // saved picture's URI. Its path is read as a file path below.
        Uri saved = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("alrobex:" + wallet.address + "?amount=1.5&message=lunch", decode(BitmapFactory.decodeFile(saved.getPath())));
        // Looks up gallery rows whose display name equals the file name in the URI's last segment.
        // Exactly one row means the picture was offered to the gallery once.
        try (Cursor gallery = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{saved.getLastPathSegment()}, null)) {
            assertEquals(1, gallery.getCount());
        }
    }

    /**
     * Unwraps the view's bitmap and hands it to the pixel decoder below.
     */
    private static String decode(ImageView image) throws Exception {
        return decode(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Holds one ARGB int per pixel, with a row stride equal to the width. For example, a 300
        // by 300 code needs 90000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The codes have a one-module margin: read as a pure code, not searched for in a photo.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
