/*
 * Shows a wallet private key as a QR code and as text split into groups of four characters.
 * onCreate sets a secure window flag and inflates the layout, then setupViews creates the
 * presenter, calls init, wires the copy button and starts the blur overlay, which is hidden with a
 * tap. The key arrives as a StringBuilder through onResult, which draws both forms on the UI
 * thread and then empties the buffer. showError shows a toast and closes the screen, and views are
 * found through a per-activity cache.
 */
package com.alrobex.wallet.ui.backupWallet.backupPrivateKey;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.wallet.util.Toaster;

import com.google.zxing.EncodeHintType;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import io.alterac.blurkit.BlurLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.text.StringsKt;

import net.glxn.qrgen.android.QRCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackupPrivateKeyActivity extends BaseActivity implements BackupPrivateKeyView {
    private BackupPrivateKeyPresenter presenter;
    private HashMap viewCache;

    /**
     * Static bridge that lets the anonymous click listener reach the private presenter field; it
     * returns null until setupViews has run.
     */
    public static final BackupPrivateKeyPresenter getPresenter(BackupPrivateKeyActivity backupPrivateKeyActivity) {
        return backupPrivateKeyActivity.presenter;
    }

    private final void setupViews() {
        // The presenter is built with this activity as its view and is in place before the copy
        // listener can fire, because that listener reads the field only when tapped.
        this.presenter = new BackupPrivateKeyPresenterImpl(this);
        BackupPrivateKeyPresenter backupPrivateKeyPresenter = this.presenter;
        backupPrivateKeyPresenter.init();
        ((LinearLayout) findCachedViewById(R.id.layoutCopyPrivateKey)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BackupPrivateKeyActivity.getPresenter(BackupPrivateKeyActivity.this).copyPrivateKey();
            }
        });
        ((BlurLayout) findCachedViewById(R.id.blurLayout)).startBlur();
        ((RelativeLayout) findCachedViewById(R.id.blurContainer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tapping the overlay takes it out of layout with GONE, and nothing in this class
                // makes it visible again.
                RelativeLayout layout = (RelativeLayout) BackupPrivateKeyActivity.this.findCachedViewById(R.id.blurContainer);
                layout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResult(@NotNull final StringBuilder content) {
        // The work runs on the UI thread so the key may be delivered from any thread; content is
        // read inside the runnable, so the caller must leave it filled until then.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // If encoding or display throws, the rest of the block, including the buffer
                // clear, is skipped and nothing is reported.
                try {
                    QRCode qrCode = QRCode.from(content.toString());
                    // QRGen takes hint values as strings, so the ZXing quiet-zone margin is given
                    // as "1".
                    qrCode.withHint(EncodeHintType.MARGIN, "1");
                    // Renders a square bitmap of 700 by 700 pixels.
                    qrCode.withSize(700, 700);
                    Bitmap bitmap = qrCode.bitmap();
                    ((ImageView) BackupPrivateKeyActivity.this.findCachedViewById(R.id.imgQrCode)).setImageBitmap(bitmap);
                    // Show the key in groups of four characters
                    List<String> chunks = StringsKt.chunked(content, 4);
                    // Each chunk gets a trailing space, so a ten-character key "abcdefghij"
                    // becomes "abcd efgh ij " with a space at the end.
                    String text = "";
                    Iterator iterator = chunks.iterator();
                    while (iterator.hasNext()) {
                        text = text + (String) iterator.next() + " ";
                    }
                    // The view is a FontText and is used here only through the TextView API.
                    TextView keyView = (FontText) BackupPrivateKeyActivity.this.findCachedViewById(R.id.txtPrivateKey);
                    keyView.setText(text);
                    // Clear the key buffer once it is displayed
                    StringsKt.clear(content);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /** The key is read at once; there is no busy state to show. */
    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void showError(int messageResId) {
        // The error is shown as a toast and the screen closes at once, so no partial key display
        // stays open.
        Toaster.Companion.show(messageResId);
        finish();
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Keep the private key out of screenshots and the recents preview
        getWindow().setFlags(8192, 8192);
        setContentView(R.layout.activity_private_key_view);
        setupToolbar(false);
        setupViews();
    }

    @Override
    public View findCachedViewById(int id) {
        // The cache is created lazily; on a miss the result of findViewById is stored, and because
        // a stored null reads as a miss, an id absent from the layout is searched again on every
        // call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
