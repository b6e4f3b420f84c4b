/*
 * Presenter contract for the account detail screen; it inherits the Lifecycle hooks and adds the
 * user actions the view forwards: add wallet, share, show QR, refresh and copy address.
 */
package com.alrobex.wallet.ui.accountDetail;

import android.content.Intent;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AccountDetailActions extends Lifecycle {

    void onAddWalletClick();

    /**
     * Mirrors the Android activity-result callback, so intent may be null when the started screen
     * returned no data.
     */
    void onActivityResult(int code, int resultCode, @Nullable Intent intent);

    void onShareClicked();

    void showQrCode(@NotNull String address);

    void onRefreshRequested();

    void copyAddress(@NotNull String address);
}
