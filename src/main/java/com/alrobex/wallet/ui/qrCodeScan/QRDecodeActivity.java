/*
 * Runs a camera QR scanner inside an activity. onCreate builds the reader view in code and adds it
 * to the scanner container, and onResume and onPause start and stop its camera. Every way out goes
 * through QRDecodeRouter: cancelScan for the cancel button and the back key, or returnScanResult
 * with the first text read. readerView stays null when any step of building the reader throws, and
 * each camera call checks for that, so the screen still opens and can be cancelled.
 */
package com.alrobex.wallet.ui.qrCodeScan;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alrobex.wallet.base.BaseActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.zoidpay.zoidpaywallet.R;

import app.navigation.QRDecodeRouter;
import app.wallet.core.util.AppLogger;

import org.jetbrains.annotations.Nullable;

/**
 * Full-screen camera scanner started by QRDecodeRouter.startScan once the camera permission is
 * granted. The first text read is handed back under the router's result key.
 */
public final class QRDecodeActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {
    @Nullable
    private QRCodeReaderView readerView;
    /**
     * Set once a result has been sent and never cleared, so frames read before the activity closes
     * are dropped.
     */
    private boolean returned;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_decode);
        setupToolbar(true);
        try {
            QRCodeReaderView reader = new QRCodeReaderView(this);
            reader.setOnQRCodeReadListener(this);
            reader.setQRDecodingEnabled(true);
            reader.setBackCamera();
            ((FrameLayout) findCachedViewById(R.id.scannerContainer)).addView(reader);
            this.readerView = reader;
        } catch (RuntimeException e) {
            // A device without a camera gets no preview.
            AppLogger.Companion.exception(e);
        }
        findCachedViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRDecodeRouter.Companion.cancelScan(QRDecodeActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (readerView != null) {
            readerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (readerView != null) {
            readerView.stopCamera();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not simply finish; the router's cancel path
        // runs, the same as for the cancel button.
        QRDecodeRouter.Companion.cancelScan(this);
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The camera keeps reading frames; only the first text is returned.
        if (returned || text == null) {
            return;
        }
        returned = true;
        QRDecodeRouter.Companion.returnScanResult(this, text);
    }
}
