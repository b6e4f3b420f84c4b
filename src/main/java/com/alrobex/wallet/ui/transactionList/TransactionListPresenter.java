package com.alrobex.wallet.ui.transactionList;

/**
 * Presenter side of the transaction list: pages of transactions of the selected wallet.
 */
public interface TransactionListPresenter {

    void init();

    /**
     * Starts again from the first page.
     */
    void refresh();

    void loadMore();

    boolean isLastPage();

    void close();
}
