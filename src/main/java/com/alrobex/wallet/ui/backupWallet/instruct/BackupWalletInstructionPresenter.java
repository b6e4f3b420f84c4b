/*
 * Presenter contract for the backup instructions screen: it advances the flow on Next and receives
 * activity results forwarded by the screen.
 */
package com.alrobex.wallet.ui.backupWallet.instruct;

import android.content.Intent;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.Nullable;

public interface BackupWalletInstructionPresenter extends Lifecycle {
    void handleActivityResult(int requestCode, int resultCode, @Nullable Intent intent);

    void proceedToNext();
}
