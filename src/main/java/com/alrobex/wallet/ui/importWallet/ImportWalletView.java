/*
 * Declares how a wallet-import screen is told of errors and messages, either as text or as an
 * integer code.
 */
package com.alrobex.wallet.ui.importWallet;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.NotNull;

public interface ImportWalletView extends Lifecycle {
   void showError(@NotNull String error);

   void showMessage(@NotNull String message);

   void showErrorCode(int code);
}
