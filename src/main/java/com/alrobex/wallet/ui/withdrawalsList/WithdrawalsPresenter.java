/*
 * Presenter contract for the withdrawals list: current page number, full reload and next page.
 */
package com.alrobex.wallet.ui.withdrawalsList;

import com.alrobex.wallet.base.contract.Lifecycle;

public interface WithdrawalsPresenter extends Lifecycle {
    int getPage();

    void reload();

    void loadNextPage();
}
