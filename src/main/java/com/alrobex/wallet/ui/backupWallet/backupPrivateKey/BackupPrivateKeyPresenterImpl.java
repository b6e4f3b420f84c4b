/*
 * The key is never kept between calls: init and copyPrivateKey each fetch it from
 * WalletSecretInteract under the same address. Display hands the key buffer itself to the view.
 * The copy path puts a String copy on the clipboard and then empties the buffer. A null or empty
 * key is handled like a failed read and ends in view.showError.
 */
package com.alrobex.wallet.ui.backupWallet.backupPrivateKey;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.contract.Repository;
import com.zoidpay.zoidpaywallet.R;

import app.wallet.interact.WalletSecretInteract;
import app.wallet.util.Toaster;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the private key of the wallet named by the "WALLET" extra (the active wallet when it is
 * missing) for display, and copies it to the clipboard on request.
 */
public final class BackupPrivateKeyPresenterImpl implements BackupPrivateKeyPresenter {
    @NotNull
    private final BackupPrivateKeyView view;
    private final WalletSecretInteract secretStore = new WalletSecretInteract();

    public BackupPrivateKeyPresenterImpl(@NotNull BackupPrivateKeyView view) {
        this.view = view;
    }

    /** "" stands for the active wallet in the secret store. */
    private String getAddress() {
        // view.getContext() must be the BaseActivity that was started with the intent, or this
        // cast fails.
        String address = ((BaseActivity) view.getContext()).getIntent().getStringExtra("WALLET");
        return address == null ? "" : address;
    }

    @Override
    public void init() {
        secretStore.getPrivateKey(getAddress(), new Repository.Callback<StringBuilder>() {
            @Override
            public void onSuccess(StringBuilder key) {
                // A key that arrives but is empty counts as an error, so the view is never handed
                // a blank key.
                if (key == null || key.length() == 0) {
                    view.showError(R.string.error);
                } else {
                    view.onResult(key);
                }
            }

            @Override
            public void onError(@NotNull Exception error) {
                view.showError(R.string.error);
            }
        });
    }

    @Override
    public void copyPrivateKey() {
        secretStore.getPrivateKey(getAddress(), new Repository.Callback<StringBuilder>() {
            @Override
            public void onSuccess(StringBuilder key) {
                if (key == null || key.length() == 0) {
                    view.showError(R.string.error);
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("private key", key.toString()));
                // The key leaves memory once it is on the clipboard.
                key.setLength(0);
                // The toast appears only after the clip is set. Failed reads show the view's error
                // instead.
                Toaster.Companion.show(R.string.private_key_copied);
            }

            @Override
            public void onError(@NotNull Exception error) {
                view.showError(R.string.error);
            }
        });
    }

    /**
     * close and dispose have nothing to release, since the presenter holds no subscriptions of its
     * own.
     */
    @Override
    public void close() {
    }

    @Override
    public void dispose() {
    }
}
