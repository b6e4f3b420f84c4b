package com.alrobex.wallet.ui.transactionList;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * View side of the transaction list: each onResult is one more page of rows.
 */
public interface TransactionListView extends LoadingView<List<TransactionModel>> {

    /**
     * The backend answered with a page to open instead of rows.
     */
    void openLink(@NotNull String url);

    void addDisposable(@NotNull Disposable disposable);

    void showFilters(@NotNull List<TransactionFilter> filters);
}
