/*
 * View contract that receives the key as a mutable StringBuilder and reports errors by string
 * resource.
 */
package com.alrobex.wallet.ui.backupWallet.backupPrivateKey;

import com.alrobex.wallet.base.contract.LoadingView;

public interface BackupPrivateKeyView extends LoadingView<StringBuilder> {
    void showError(int messageResId);
}
