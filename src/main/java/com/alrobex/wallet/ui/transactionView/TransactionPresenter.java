/*
 * Presenter contract for transaction detail: load the detail, and report whether back should be
 * handled specially.
 */
package com.alrobex.wallet.ui.transactionView;

import com.alrobex.wallet.base.contract.Lifecycle;

public interface TransactionPresenter extends Lifecycle {
    boolean shouldHandleBack();

    void loadDetail();
}
