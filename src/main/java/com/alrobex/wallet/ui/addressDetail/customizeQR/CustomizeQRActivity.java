/*
 * Lets the user enter an amount and a message for an address taken from the launching intent,
 * shows a QR code for them, and saves it on request. Every edit to either field sends both current
 * values to the presenter's updateQrContent. onResult receives a Triple of strings and draws its
 * second string as a 700 by 700 bitmap. Saving first checks storage permission and then calls the
 * presenter's saveQrCode with the current field values.
 */
package com.alrobex.wallet.ui.addressDetail.customizeQR;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.EncodeHintType;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import androidx.core.content.ContextCompat;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.custom.view.TWButton;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.CustomizeQRRouter;
import app.wallet.core.util.AppLogger;
import app.wallet.util.Toaster;

import java.util.HashMap;

import kotlin.Triple;

import net.glxn.qrgen.android.QRCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomizeQRActivity extends BaseActivity implements CustomizeQRView {
    /**
     * Map from view id to the view found for it, created on the first lookup and filled by
     * findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Set once in onCreate, before any listener that uses it is attached.
     */
    private CustomizeQRPresenter presenter;

    // Saves the QR code right away when storage access is granted, otherwise asks for it first.
    private final void saveWithPermissionCheck() {
        // A result of 0 is PackageManager.PERMISSION_GRANTED, and only in that case are the amount
        // and message read and handed to the presenter.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            EditText amountEdit = (EditText) findCachedViewById(R.id.edtAmount);
            String amount = amountEdit.getText().toString();
            EditText messageEdit = (EditText) findCachedViewById(R.id.edtMessage);
            this.presenter.saveQrCode(amount, messageEdit.getText().toString());
            return;
        }
        // Without the permission, Dexter asks for it, and the listener below decides what happens
        // after the user answers.
        Dexter.withActivity(this).withPermission("android.permission.WRITE_EXTERNAL_STORAGE").withListener(new PermissionListener() {
            @Override
            public void onPermissionDenied(@Nullable PermissionDeniedResponse response) {
                AppLogger.Companion.log("onPermissionDenied");
                // A denial only logs and shows a toast, so nothing is saved and no new request is
                // made.
                Toaster.Companion.show(R.string.storage_permission_denied);
            }

            @Override
            public void onPermissionGranted(@Nullable PermissionGrantedResponse response) {
                // Re-entering the method repeats the check, which now passes, so the save runs
                // down the same path as when access was already held.
                saveWithPermissionCheck();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(@Nullable PermissionRequest request,
                    @Nullable PermissionToken token) {
                AppLogger.Companion.log("onPermissionRationaleShouldBeShown");
                // Continues the request without showing any rationale of its own, so the system
                // prompt comes up directly.
                token.continuePermissionRequest();
            }
        }).check();
    }

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A lookup that returned null is stored as well, but get gives null again, so it counts as
        // a miss and findViewById runs again next time.
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    @Override
    @NotNull
    public Context getContext() {
        // The activity itself is the Context handed to callers of the view contract.
        return this;
    }

    /**
     * Loading state is ignored, so no progress indicator is ever shown.
     */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void onResult(@NotNull Triple<? extends String, ? extends String, ? extends String> content) {
        // first: the text under the code, second: the URI the code encodes
        FontText fontText = (FontText) findCachedViewById(R.id.txtMessageContent);
        fontText.setText(content.getFirst());
        // The third string of the Triple is not used here.
        showQrCode(content.getSecond());
    }

    public void showQrCode(@NotNull String content) {
        QRCode qrCode = QRCode.from(content);
        // Sets ZXing's MARGIN hint to 1, a thin border around the code, before the image is
        // rendered at 700 by 700 pixels.
        qrCode.withHint(EncodeHintType.MARGIN, "1");
        qrCode.withSize(700, 700);
        Bitmap bitmap = qrCode.bitmap();
        ((ImageView) findCachedViewById(R.id.imgQrCode)).setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_customize);
        setupToolbar(false);
        // The address comes from the intent extra under the router's key, and getStringExtra gives
        // null if the launcher did not put one.
        CustomizeQRPresenterImpl customizeQrPresenter = new CustomizeQRPresenterImpl(this,
                getIntent().getStringExtra(CustomizeQRRouter.Companion.getAddressKey()));
        this.presenter = customizeQrPresenter;
        // init runs before the click and text listeners are attached, so no listener can reach the
        // presenter field before it is set.
        customizeQrPresenter.init();
        ((TWButton) findCachedViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Each tap runs the permission check again, because access may have been revoked
                // since the last save.
                saveWithPermissionCheck();
            }
        });
        ((EditText) findCachedViewById(R.id.edtAmount)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(@Nullable Editable editable) {
                // Both fields are read on each change, so editing the amount rebuilds the QR
                // content from the full current pair.
                EditText amountEdit = (EditText) findCachedViewById(R.id.edtAmount);
                String amount = amountEdit.getText().toString();
                EditText messageEdit = (EditText) findCachedViewById(R.id.edtMessage);
                presenter.updateQrContent(amount, messageEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(@Nullable CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(@Nullable CharSequence sequence, int start, int before, int count) {}
        });
        ((EditText) findCachedViewById(R.id.edtMessage)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(@Nullable Editable editable) {
                // As in the amount watcher, both values go to the presenter, this time whenever
                // the message changes.
                EditText amountEdit = (EditText) findCachedViewById(R.id.edtAmount);
                String amount = amountEdit.getText().toString();
                EditText messageEdit = (EditText) findCachedViewById(R.id.edtMessage);
                presenter.updateQrContent(amount, messageEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(@Nullable CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(@Nullable CharSequence sequence, int start, int before, int count) {}
        });
    }
}
