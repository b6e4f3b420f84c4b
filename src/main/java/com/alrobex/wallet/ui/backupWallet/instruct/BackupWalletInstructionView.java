/*
 * View contract whose single Boolean result chooses the instruction wording.
 */
package com.alrobex.wallet.ui.backupWallet.instruct;

import com.alrobex.wallet.base.contract.LoadingView;

public interface BackupWalletInstructionView extends LoadingView<Boolean> {
}
