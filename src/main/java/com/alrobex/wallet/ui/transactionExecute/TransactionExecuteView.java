package com.alrobex.wallet.ui.transactionExecute;

import app.candidate.detail.SendTransactionViewModel;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

/**
 * View side of the progress screen: onResult gets the transaction to summarise, then the
 * presenter reports the hash and the receipt.
 */
public interface TransactionExecuteView extends LoadingView<SendTransactionViewModel> {

    void addDisposable(@NotNull Disposable disposable);

    /** The receipt reports success. */
    void showTxHash(@NotNull String txId);

    /** The receipt reports a failure. */
    void showStatus(@NotNull String txId);

    /** The transaction was sent and waits for its receipt. */
    void showMessage(@NotNull String txId);

    void showError(@NotNull Exception e);
}
