package com.alrobex.wallet.ui.candidateList.allCandidate;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.ui.withdrawalsList.WithdrawalDetailFragment;
import com.zoidpay.zoidpaywallet.R;

import e.d.b.a.j.f_2;

import app.res.ResourceIds;
import app.candidate.detail.CandidateItemViewModel;
import app.candidate.detail.CandidateListViewModel;
import app.candidate.detail.CandidateViewModel;
import app.candidate.detail.TokenSortViewModel;
import app.candidate.detail.TokenSortViewModel.SortType;
import app.candidate.detail.WithdrawItemViewModel;
import app.candidate.detail.WithdrawListViewModel;
import app.home.asset.cell.CandidateDetailItem;
import app.home.asset.cell.CandidateHeaderCell;
import app.home.asset.cell.MasternodeCell;
import app.home.asset.cell.TransactionSectionHeaderFactory;
import app.home.asset.cell.WithdrawalListCell;
import app.home.asset.cell.YourVoteCell;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists candidates through a fixed chain of loads: withdrawals, then candidates fetched with the
 * wallet address, then the sort header, then sorted pages. Each step starts the next one from its
 * UI callback, so the rows appear in that order.
 */
public final class AllCandidateListActivity extends BaseActivity
    implements AllCandidateView
{
    private HashMap _$_findViewCache;
    private AllCandidatePresenter presenter;
    private final g.c.c0.a disposables = new g.c.c0.a();
    /**
     * False while a request is in flight (see setLoading) or after an empty page. It gates the
     * load-more listener and the show and append callbacks, which drop their results while it is
     * false.
     */
    private boolean canLoadMore = true;

    /**
     * Adds the sort header for the presenter's current order. It runs on every refresh chain,
     * after the rows from appendCandidates.
     */
    private final void bindSortHeader()
    {
        final SimpleRecyclerView recyclerView = (SimpleRecyclerView)_$_findCachedViewById(ResourceIds.recyclerView);
        ScaleTouchListener.Callback callback = new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view)
            {
                showSortDialog();
            }
        };
        // Throws NullPointerException only when there is no presenter, because getSort is declared
        // never null.
        AllCandidatePresenter allCandidatePresenter = presenter;
        SortType sortType = (allCandidatePresenter != null) ? allCandidatePresenter.getSort() : null;
        if (sortType != null) {
            final TokenSortViewModel sort = new TokenSortViewModel(sortType);
            recyclerView.g(new CandidateHeaderCell(sort, callback));
            return;
        }
        // A sort order is required to build the header.
        throw new NullPointerException();
    }

    /**
     * Restarts the chain at page 1. It is called on start, on swipe-to-refresh and after any sort
     * choice.
     */
    private final void reloadCandidates()
    {
        canLoadMore = true;
        ((SimpleRecyclerView)_$_findCachedViewById(ResourceIds.recyclerView)).t(false);
        final AllCandidatePresenter allCandidatePresenter = presenter;
        if (allCandidatePresenter != null) {
            allCandidatePresenter.onRefresh();
        }
    }

    private final void setupViews()
    {
        final SimpleRecyclerView recyclerView = (SimpleRecyclerView)_$_findCachedViewById(ResourceIds.recyclerView);
        TransactionSectionHeaderFactory transactionSectionHeaderFactory = new TransactionSectionHeaderFactory(this);
        recyclerView.setSectionHeader(transactionSectionHeaderFactory);
        ((SwipeRefreshLayout)_$_findCachedViewById(ResourceIds.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh()
            {
                reloadCandidates();
            }
        });
        this.setTitle(R.string.tomo_master);
        // The listener answers with canLoadMore and asks the presenter for the next page. The page
        // number comes from the presenter's own pageIndex.
        recyclerView.setOnLoadMoreListener(new com.jaychang.srv.c() {
            @Override
            public boolean a()
            {
                AppLogger.logger.debug("shouldLoadMore:  " + AllCandidateListActivity.this.canLoadMore);
                return AllCandidateListActivity.this.canLoadMore;
            }

            @Override
            public void b()
            {
                final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                if (allCandidatePresenter != null) {
                    allCandidatePresenter.loadCandidatePage();
                }
            }
        });
        final SimpleRecyclerView recyclerView2 = (SimpleRecyclerView)_$_findCachedViewById(ResourceIds.recyclerView);
        recyclerView2.setAutoLoadMoreThreshold(0);
        reloadCandidates();
    }

    /**
     * Each branch passes a new sort model for position 0 and stores the order in the presenter.
     * The reload that follows restarts paging at page 1 under the new order.
     */
    private final void showSortDialog()
    {
        final e.d.b.a.a bsd = new e.d.b.a.a(this, R.style.AppTheme_BottomSheetDialog);
        bsd.e(0);
        bsd.c(R.menu.menu_candidate_list_filter);
        bsd.b(new f_2() {
            @Override
            public final void a(final MenuItem it)
            {
                final int itemId = it.getItemId();
                if (itemId == R.id.action_0) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).O(0, new TokenSortViewModel(SortType.CAP_ASC));
                    final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter != null) {
                        allCandidatePresenter.setSort(SortType.CAP_ASC);
                    }
                }
                else if (itemId == R.id.action_1) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).O(0, new TokenSortViewModel(SortType.CAP_DESC));
                    final AllCandidatePresenter allCandidatePresenter2 = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter2 != null) {
                        allCandidatePresenter2.setSort(SortType.CAP_DESC);
                    }
                }
                else if (itemId == R.id.action_2) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).O(0, new TokenSortViewModel(SortType.NAME));
                    final AllCandidatePresenter allCandidatePresenter3 = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter3 != null) {
                        allCandidatePresenter3.setSort(SortType.NAME);
                    }
                }
                else if (itemId == R.id.action_3) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).O(0, new TokenSortViewModel(SortType.VOTE));
                    final AllCandidatePresenter allCandidatePresenter4 = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter4 != null) {
                        allCandidatePresenter4.setSort(SortType.VOTE);
                    }
                }
                // Runs for every tapped item, including ids outside the four handled above.
                reloadCandidates();
            }
        });
        bsd.a().show();
    }

    private final void showWithdrawalDialog(final WithdrawItemViewModel item)
    {
        final WithdrawalDetailFragment instance = WithdrawalDetailFragment.Companion.newInstance(item);
        final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        instance.show(supportFragmentManager, "withdrawal");
    }

    /**
     * Lazily built cache of views by id. A missing view is stored as null, but get then returns
     * null for it, so absent views are looked up again on every call.
     */
    @Override
    public View _$_findCachedViewById(final int id)
    {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view;
        if ((view = (View)this._$_findViewCache.get(id)) == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void addDisposable(@NotNull final g.c.c0.b disposable)
    {
        this.disposables.b(disposable);
    }

    @Override
    protected void onCreate(@Nullable final Bundle bundle)
    {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_transaction_list);
        this.enableBackButton(true);
        // The presenter must exist before setupViews, because its reloadCandidates starts loading
        // at once.
        this.presenter = new AllCandidatePresenterImpl(this);
        this.setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(@Nullable final Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_candidate_list, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        this.disposables.d();
    }

    /**
     * Consumes every item, but only the Up button acts, by finishing the activity.
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem menuItem)
    {
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    /**
     * AllCandidatePresenterImpl.dispose has an empty body, so this call changes nothing for that
     * presenter.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        final AllCandidatePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.dispose();
        }
    }

    /**
     * Called with true when a request starts and false on its result or error. canLoadMore changes
     * at once on the calling thread, while view changes go through RefreshRunnable on the UI
     * thread.
     */
    @Override
    public void setLoading(final boolean b)
    {
        this.canLoadMore = !b;
        this.runOnUiThread(new RefreshRunnable(this, b));
    }

    /**
     * Shows one page of sorted candidates. The while loop runs at most once and acts as an if on
     * canLoadMore, so results that arrive while it is false are discarded.
     */
    @Override
    public void showCandidates(@NotNull final List<CandidateDetail> candidates, final int page)
    {
        while (this.canLoadMore) {
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run()
                {
                    // An empty page ends paging until the next reloadCandidates. Page 1 and later
                    // pages take different calls.
                    if (candidates.size() == 0) {
                        canLoadMore = false;
                        if (page == 1) {
                            ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).L();
                        }
                        else {
                            ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).o();
                        }
                    }
                    else {
                        // One timestamp is taken for the whole batch, so every row in a page
                        // shares it.
                        final Calendar instance = Calendar.getInstance();
                        for (final CandidateDetail candidateDetail : candidates) {
                            final SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView);
                            final CandidateItemViewModel candidate = new CandidateItemViewModel(candidateDetail, instance.getTimeInMillis());
                            simpleRecyclerView.g(new CandidateDetailItem(candidate));
                        }
                        canLoadMore = true;
                    }
                }
            });
            return;
        }
    }

    /**
     * Adds the withdrawals cell only when there are items. It always continues with
     * loadTopCandidates, so an empty withdrawal list still loads candidates.
     */
    @Override
    public void showWithdrawals(@NotNull final WithdrawListViewModel data)
    {
        while (this.canLoadMore) {
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run()
                {
                    if (data.getItems().size() != 0) {
                        ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).f(0, new WithdrawalListCell(data, new WithdrawalListCell.ItemClickListener() {
                            @Override
                            public void onItemClick(@NotNull final WithdrawItemViewModel item)
                            {
                                AppLogger.logger.debug("displayWithdrawals: ".concat(String.valueOf(item)));
                                showWithdrawalDialog(item);
                            }
                        }));
                    }
                    final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter != null) {
                        allCandidatePresenter.loadTopCandidates();
                    }
                }
            });
            return;
        }
    }

    /**
     * Adds one MasternodeCell for the whole list plus a YourVoteCell per candidate, and skips both
     * when the list is empty. The sort header and the first sorted page follow either way.
     */
    @Override
    public void appendCandidates(@NotNull final List<CandidateDetail> candidates) {
        while (this.canLoadMore) {
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run()
                {
                    if (candidates.size() != 0) {
                        ((SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView)).g(new MasternodeCell(new CandidateListViewModel(candidates, AllCandidateListActivity.this)));
                        final Calendar instance = Calendar.getInstance();
                        for (final CandidateDetail candidateDetail : candidates) {
                            final SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView)AllCandidateListActivity.this._$_findCachedViewById(ResourceIds.recyclerView);
                            final CandidateViewModel candidate = new CandidateViewModel(candidateDetail, instance.getTimeInMillis());
                            simpleRecyclerView.g(new YourVoteCell(candidate));
                        }
                        canLoadMore = true;
                    }
                    bindSortHeader();
                    final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter != null) {
                        allCandidatePresenter.loadCandidatePage();
                    }
                }
            });
            return;
        }
    }
}
