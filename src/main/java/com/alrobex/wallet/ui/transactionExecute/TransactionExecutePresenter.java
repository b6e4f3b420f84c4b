package com.alrobex.wallet.ui.transactionExecute;

/**
 * Presenter side of the progress screen. init reads the transaction, retry signs and sends it,
 * dispose starts polling its receipt (on resume) and release stops it (on pause).
 */
public interface TransactionExecutePresenter {

    void init();

    void dispose();

    void release();

    void retry();
}
