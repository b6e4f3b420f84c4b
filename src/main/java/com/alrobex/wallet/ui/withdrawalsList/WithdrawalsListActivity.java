/*
 * Shows a paged list of withdrawals in a SimpleRecyclerView with pull-to-refresh, driven by a
 * WithdrawalsPresenter that onCreate creates and setupViews starts. The presenter sends pages back
 * through onResult and sends loading state through setLoading. The shared canLoadMore flag ties
 * these together: it is cleared while a load runs or after an empty page, and the recycler's
 * load-more listener checks it before asking for the next page. Tapping a row opens a detail
 * dialog, and subscriptions handed in through addDisposable are disposed in onDestroy.
 */
package com.alrobex.wallet.ui.withdrawalsList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.contract.Lifecycle;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.WithdrawItemViewModel;
import app.navigation.AccessGuard;
import app.home.asset.cell.TransactionSectionHeaderFactory;
import app.home.asset.cell.WithdrawalCell;
import app.wallet.core.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WithdrawalsListActivity extends BaseActivity  implements WithdrawalsView {
    /**
     * Map from view id to the view found for it; it is created on first use and filled only by
     * findCachedViewById.
     */
    private HashMap _$_findViewCache;
    private WithdrawalsPresenter presenter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Paging gate read by shouldLoadMore and onResult. It is cleared by setLoading(true) and by an
     * empty page, and set again by reloadList, setLoading(false) and a non-empty page.
     */
    private boolean canLoadMore = true;

    /**
     * Looks each id up with findViewById once and then serves it from the map. A null result is
     * stored too, but get then returns null for it, so the lookup simply repeats next time.
     */
    @Override
    public View findCachedViewById(int i2) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
}
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i2));
        if (view == null) {
            view = findViewById(i2);
            this._$_findViewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }

    /**
     * Installs the section headers and the refresh and load-more listeners before calling
     * presenter.init, so the first results find them in place. onCreate and onActivityResult both
     * call it, so it can run more than once.
     */
    private final void setupViews() {
        ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).setSectionHeader(new TransactionSectionHeaderFactory(this));
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                WithdrawalsListActivity.this.reloadList();
            }
        });
        setTitle(R.string.withdrawals);
        ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                AppLogger.Companion.log("shouldLoadMore:  " + WithdrawalsListActivity.this.canLoadMore);
                return WithdrawalsListActivity.this.canLoadMore;
            }

            @Override
            public void onLoadMore() {
                WithdrawalsPresenter withdrawalsPresenter = WithdrawalsListActivity.this.presenter;
                if (withdrawalsPresenter != null) {
                    withdrawalsPresenter.loadNextPage();
                }
            }
        });
        SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(R.id.recyclerView);
        simpleRecyclerView.setAutoLoadMoreThreshold(0);
        Lifecycle lifecycle = this.presenter;
        if (lifecycle != null) {
            lifecycle.init();
        }
    }

    private final void showWithdrawalDetail(WithdrawItemViewModel withdrawItemViewModel) {
        WithdrawalDetailFragment.Companion companion = WithdrawalDetailFragment.Companion;
        WithdrawalDetailFragment newInstance = companion.newInstance(withdrawItemViewModel);
        FragmentManager fragmentManager = getSupportFragmentManager();
        newInstance.show(fragmentManager, "withdrawal");
    }

    /**
     * Pull-to-refresh path: it turns paging back on, because an earlier empty page may have turned
     * it off, clears every cell and asks the presenter to start over.
     */
    private final void reloadList() {
        this.canLoadMore = true;
        ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).removeAllCells(false);
        WithdrawalsPresenter withdrawalsPresenter = this.presenter;
        if (withdrawalsPresenter != null) {
            withdrawalsPresenter.reload();
        }
    }

    /**
     * Results are dropped unless canLoadMore is true, and all cell changes are posted to the UI
     * thread.
     */
    @Override
    public void onResult(@NotNull final List<WithdrawItemViewModel> list) {
        if (this.canLoadMore) {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // An empty page ends paging. For example, an empty result while the presenter
                    // reports page 1 shows the empty-state view, but an empty page 3 hides that
                    // view and keeps the rows already added.
                    if (list.size() == 0) {
                        WithdrawalsListActivity.this.canLoadMore = false;
                        WithdrawalsPresenter withdrawalsPresenter = WithdrawalsListActivity.this.presenter;
                        if (withdrawalsPresenter == null || withdrawalsPresenter.getPage() != 1) {
                            ((SimpleRecyclerView) WithdrawalsListActivity.this.findCachedViewById(R.id.recyclerView)).hideEmptyStateView();
                            return;
                        } else {
                            ((SimpleRecyclerView) WithdrawalsListActivity.this.findCachedViewById(R.id.recyclerView)).showEmptyStateView();
                            return;
                        }
                    } else {
                        // Each item becomes one cell whose click opens the detail dialog, and
                        // paging is allowed again after the loop.
                        for (WithdrawItemViewModel withdrawItemViewModel : list) {
                            ((SimpleRecyclerView) WithdrawalsListActivity.this.findCachedViewById(R.id.recyclerView)).addCell(new WithdrawalCell(withdrawItemViewModel, new WithdrawalCell.ItemClickListener() {
                                @Override
                                public void onItemClick(@NotNull WithdrawItemViewModel withdrawItemViewModel) {
                                    WithdrawalsListActivity.this.showWithdrawalDetail(withdrawItemViewModel);
                                }
                            }));
                        }
                        WithdrawalsListActivity.this.canLoadMore = true;
                    }
                }
            });
        }
    }

    @Override
    public void setLoading(final boolean z) {
        // The flag changes at once on the caller's thread, so shouldLoadMore refuses new requests
        // while z is true; the view changes run later on the UI thread.
        this.canLoadMore = !z;
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (((SwipeRefreshLayout) WithdrawalsListActivity.this.findCachedViewById(R.id.swipeRefreshLayout)) != null) {
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) WithdrawalsListActivity.this.findCachedViewById(R.id.swipeRefreshLayout);
                    // The refresh spinner is stopped whether loading starts or ends, which leaves
                    // the footer below as the only progress indicator.
                    swipeRefreshLayout.setRefreshing(false);
                }
                ((SimpleRecyclerView) WithdrawalsListActivity.this.findCachedViewById(R.id.recyclerView)).post(new Runnable() {
                    @Override
                    public final void run() {
                        // Shows the load-more footer while loading and hides it when done. This
                        // runs through a post on the recycler, so it comes after whatever is
                        // already queued there.
                        if (z) {
                            ((SimpleRecyclerView) WithdrawalsListActivity.this.findCachedViewById(R.id.recyclerView)).showLoadMoreView();
                        } else {
                            ((SimpleRecyclerView) WithdrawalsListActivity.this.findCachedViewById(R.id.recyclerView)).hideLoadMoreView();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        this.disposables.add(disposable);
    }

    @Override
    protected void onActivityResult(int i2, int i3, @Nullable Intent intent) {
        super.onActivityResult(i2, i3, intent);
        // For request code 1804, result code 0 (Activity.RESULT_CANCELED) closes the screen and
        // any other result sets up the views.
        if (i2 == 1804) {
            if (i3 == 0) {
                finish();
                return;
            }
            setupViews();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_transaction_list);
        setupToolbar(true);
        // The presenter must exist before setupViews runs, because setupViews calls its init.
        this.presenter = new WithdrawalsPresenterImpl(this);
        AppLogger.Companion companion = AppLogger.Companion;
        Intent intent = getIntent();
        companion.logIntent(intent, "WithdrawalsListActivity");
        Intent intent2 = getIntent();
        if (intent2.getExtras() != null) {
            Intent intent3 = getIntent();
            // Launched from a notification: views are set up only when the access check passes
            if (intent3.getExtras().containsKey("collapse_key")) {
                // If this check returns false, the views are not set up here.
                if (AccessGuard.instance.startGatewayStrict(this)) {
                    setupViews();
                }
                return;
            }
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every subscription collected through addDisposable.
        this.disposables.dispose();
    }

    @Override
    @NotNull
    public Context getContext() {
        // The activity itself serves as the Context for the view contract.
        return this;
    }
}
