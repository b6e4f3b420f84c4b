/*
 * Contract for creating a wallet and counting stored wallets, plus inherited lifecycle calls.
 */
package com.alrobex.wallet.ui.createWallet.createWallet;

import com.alrobex.wallet.base.contract.Lifecycle;

public interface CreateWalletPresenter extends Lifecycle {
   void createWallet(boolean withBackup);

   int getWalletCount();
}
