/*
 * Shows the selected wallet's transactions as a paged list. The presenter is created in onCreate,
 * wired to pull to refresh and load more, and then started. Each page it delivers through onResult
 * is appended as rows, setLoading toggles the load-more spinner, and showFilters puts the token
 * filter's label under the title. When the activity is destroyed, the registered disposables are
 * disposed and the presenter is closed.
 */
package com.alrobex.wallet.ui.transactionList;

import android.content.Context;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.transaction.Transaction;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.zoidpay.zoidpaywallet.R;

import app.home.asset.cell.TransactionCell;
import app.home.asset.cell.TransactionSectionHeaderFactory;
import app.navigation.TransactionViewNavigator;
import app.network.ExplorerLinks;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paged transactions of the selected wallet, with date headers, pull to refresh and load more. A
 * row opens the transaction's detail screen.
 */
public final class TransactionListActivity extends BaseActivity implements TransactionListView {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private TransactionListPresenter presenter;

    /**
     * Looks the list up through findCachedViewById on each call rather than holding it in a field.
     */
    private SimpleRecyclerView recyclerView() {
        return (SimpleRecyclerView) findCachedViewById(R.id.recyclerView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);
        setupToolbar(true);
        setTitle(R.string.transactions);
        this.presenter = new TransactionListPresenter2(this);
        recyclerView().setSectionHeader(new TransactionSectionHeaderFactory(this));
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                // The pull spinner is switched off just before this, leaving progress to the
                // load-more view. The rows are cleared because onResult only appends, so without
                // this the first page would land after the old rows.
                recyclerView().removeAllCells();
                presenter.refresh();
            }
        });
        recyclerView().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                // Paging stops once the presenter reports its last page.
                return !presenter.isLastPage();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        // Started last, after the listeners are set, so the first page finds the header factory
        // and the load-more listener in place.
        this.presenter.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.disposables.dispose();
        this.presenter.close();
    }

    @Override
    public void onResult(List<TransactionModel> result) {
        // Appends each model as a cell; an empty page adds nothing.
        for (TransactionModel transaction : result) {
            recyclerView().addCell(new TransactionCell(transaction, new TransactionCell.TransactionClickListener() {
                @Override
                public void onItemClick(@NotNull TransactionModel txn) {
                    openTransaction(txn);
                }
            }));
        }
    }

    private void openTransaction(TransactionModel txn) {
        Bundle extras = new Bundle();
        // Only the hash goes to the detail screen, as the JSON of a Transaction built from it.
        extras.putString(TransactionViewNavigator.launcher.getTransactionKey(), new Gson().toJson(new Transaction(txn.getHash())));
        // Back from the detail returns here, not to home.
        extras.putBoolean("backToRoot", false);
        TransactionViewNavigator.launcher.openTransactionView(this, extras);
    }

    @Override
    public void setLoading(final boolean loading) {
        // Posted to the list, so the show or hide runs on the main thread whichever thread the
        // presenter calls from.
        recyclerView().post(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    recyclerView().showLoadMoreView();
                } else {
                    recyclerView().hideLoadMoreView();
                }
            }
        });
    }

    @Override
    public void openLink(@NotNull String url) {
        ExplorerLinks.explorer.openUrl(this, url);
    }

    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        this.disposables.add(disposable);
    }

    @Override
    public void showFilters(@NotNull List<TransactionFilter> filters) {
        // The token filter's label goes under the title.
        for (TransactionFilter filter : filters) {
            // With more than one type 1 filter, the last one's label ends up as the subtitle;
            // other types are ignored.
            if (filter.getType() == 1 && getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(filter.getLabel());
            }
        }
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }
}
