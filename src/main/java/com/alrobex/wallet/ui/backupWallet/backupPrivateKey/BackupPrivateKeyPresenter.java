/*
 * Presenter contract for the private-key screen, adding a copy action to the lifecycle.
 */
package com.alrobex.wallet.ui.backupWallet.backupPrivateKey;

import com.alrobex.wallet.base.contract.Lifecycle;

public interface BackupPrivateKeyPresenter extends Lifecycle {
    void copyPrivateKey();
}
