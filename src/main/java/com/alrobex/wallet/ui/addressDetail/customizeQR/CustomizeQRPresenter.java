/*
 * Presenter contract for the QR customize screen, where both methods take the current amount and
 * message strings.
 */
package com.alrobex.wallet.ui.addressDetail.customizeQR;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;

public interface CustomizeQRPresenter extends Lifecycle {
    void saveQrCode(@NotNull String amount, @NotNull String message);

    void updateQrContent(@NotNull String amount, @NotNull String message);
}
