/*
 * Shows a scrollable list that each reload rebuilds from the top through a chain of presenter
 * loads: recent withdrawals, then a block of candidates from loadTopCandidates followed by a sort
 * header, then pages of all candidates. User actions go to AllCandidatePresenter: pull to refresh,
 * reaching the end of the list, and picking a sort order. The presenter answers through the
 * AllCandidateView callbacks, and each callback ends by starting the next load. The canLoadMore
 * flag is shared by setLoading, the load-more listener and these callbacks, and it gates both
 * paging and whether a callback does anything. Subscriptions gather in one CompositeDisposable
 * that each reload clears.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import android.content.Context;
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

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.jaychang.srv.OnLoadMoreListener;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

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

public final class AllCandidateListActivity extends BaseActivity
    implements AllCandidateView
{
    /**
     * Filled lazily by findCachedViewById and keyed by view id; the map itself is created on the
     * first lookup.
     */
    private HashMap _$_findViewCache;
    private AllCandidatePresenter presenter;
    /**
     * Holds the subscriptions the presenter hands over through addDisposable. reloadCandidates
     * clears it, which disposes in-flight requests but keeps it usable. onDestroy disposes it, and
     * RxJava then disposes anything added later at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /** Row of the sort header; -1 until bindSortHeader adds it. */
    private int sortHeaderIndex = -1;
    /**
     * Written as the inverse of setLoading, so it is false while a request is in flight.
     * showCandidates sets it false on an empty page, which stops paging until the next reload sets
     * it back to true.
     */
    private boolean canLoadMore = true;

    /**
     * Appends the header as the last row and records its index as the item count before the add.
     * For example, with one withdrawal cell, one masternode cell and two vote cells, the header
     * lands at index 4. A reload removes every row, and appendCandidates calls this again, so the
     * index is recomputed on each reload.
     */
    private final void bindSortHeader()
    {
        final SimpleRecyclerView recyclerView = (SimpleRecyclerView)findCachedViewById(R.id.recyclerView);
        // Tapping the header opens the sort bottom sheet.
        ScaleTouchListener.Callback callback = new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view)
            {
                showSortDialog();
            }
        };
        AllCandidatePresenter allCandidatePresenter = presenter;
        SortType sortType = (allCandidatePresenter != null) ? allCandidatePresenter.getSort() : null;
        if (sortType != null) {
            final TokenSortViewModel sort = new TokenSortViewModel(sortType);
            sortHeaderIndex = recyclerView.getItemCount();
            recyclerView.addCell(new CandidateHeaderCell(sort, callback));
            return;
        }
        // A sort order is required to build the header.
        throw new NullPointerException();
    }

    /**
     * Disposables are cleared first so responses from the previous chain are cancelled before the
     * rows go. canLoadMore is reset so the show callbacks are not skipped. onRefresh then sets the
     * page back to 1 and starts the withdrawals load.
     */
    private final void reloadCandidates()
    {
        this.disposables.clear();
        canLoadMore = true;
        ((SimpleRecyclerView)findCachedViewById(R.id.recyclerView)).removeAllCells(false);
        final AllCandidatePresenter allCandidatePresenter = presenter;
        if (allCandidatePresenter != null) {
            allCandidatePresenter.onRefresh();
        }
    }

    /**
     * Must run after the presenter exists. The reload at its end skips onRefresh when the
     * presenter is null, and then nothing would load.
     */
    private final void setupViews()
    {
        final SimpleRecyclerView recyclerView = (SimpleRecyclerView)findCachedViewById(R.id.recyclerView);
        TransactionSectionHeaderFactory transactionSectionHeaderFactory = new TransactionSectionHeaderFactory(this);
        recyclerView.setSectionHeader(transactionSectionHeaderFactory);
        ((SwipeRefreshLayout)findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh()
            {
                reloadCandidates();
            }
        });
        this.setTitle(R.string.tomo_master);
        // The list asks shouldLoadMore before calling onLoadMore, so the next page is requested
        // only while canLoadMore is true.
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore()
            {
                AppLogger.Companion.debug("shouldLoadMore:  " + AllCandidateListActivity.this.canLoadMore);
                return AllCandidateListActivity.this.canLoadMore;
            }

            @Override
            public void onLoadMore()
            {
                final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                if (allCandidatePresenter != null) {
                    allCandidatePresenter.loadCandidatePage();
                }
            }
        });
        final SimpleRecyclerView recyclerView2 = (SimpleRecyclerView)findCachedViewById(R.id.recyclerView);
        recyclerView2.setAutoLoadMoreThreshold(0);
        // Performs the first load as the screen opens.
        reloadCandidates();
    }

    /**
     * Each branch passes a new sort model to the sort header row and stores the order in the presenter.
     * The reload that follows restarts paging at page 1 under the new order.
     */
    private final void showSortDialog()
    {
        final BottomSheetBuilder bsd = new BottomSheetBuilder(this, R.style.AppTheme_BottomSheetDialog);
        bsd.setMode(BottomSheetBuilder.MODE_LIST);
        bsd.setMenu(R.menu.menu_candidate_list_filter);
        bsd.setItemClickListener(new BottomSheetItemClickListener() {
            @Override
            public final void onBottomSheetItemClick(final MenuItem it)
            {
                final int itemId = it.getItemId();
                // The four menu ids map to CAP_ASC, CAP_DESC, NAME and VOTE. Each branch redraws
                // the header row at sortHeaderIndex and then stores the order.
                if (itemId == R.id.action_0) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).updateCell(AllCandidateListActivity.this.sortHeaderIndex, new TokenSortViewModel(SortType.CAP_ASC));
                    final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter != null) {
                        allCandidatePresenter.setSort(SortType.CAP_ASC);
                    }
                }
                else if (itemId == R.id.action_1) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).updateCell(AllCandidateListActivity.this.sortHeaderIndex, new TokenSortViewModel(SortType.CAP_DESC));
                    final AllCandidatePresenter allCandidatePresenter2 = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter2 != null) {
                        allCandidatePresenter2.setSort(SortType.CAP_DESC);
                    }
                }
                else if (itemId == R.id.action_2) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).updateCell(AllCandidateListActivity.this.sortHeaderIndex, new TokenSortViewModel(SortType.NAME));
                    final AllCandidatePresenter allCandidatePresenter3 = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter3 != null) {
                        allCandidatePresenter3.setSort(SortType.NAME);
                    }
                }
                else if (itemId == R.id.action_3) {
                    ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).updateCell(AllCandidateListActivity.this.sortHeaderIndex, new TokenSortViewModel(SortType.VOTE));
                    final AllCandidatePresenter allCandidatePresenter4 = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter4 != null) {
                        allCandidatePresenter4.setSort(SortType.VOTE);
                    }
                }
                // Runs for any clicked item, even one that matches no branch. It removes the
                // header too, and appendCandidates adds it back.
                reloadCandidates();
            }
        });
        bsd.createDialog().show();
    }

    private final void showWithdrawalDialog(final WithdrawItemViewModel item)
    {
        final WithdrawalDetailFragment instance = WithdrawalDetailFragment.Companion.newInstance(item);
        final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        instance.show(supportFragmentManager, "withdrawal");
    }

    /**
     * On a cache miss it calls findViewById and stores the result under the boxed id. A null
     * result is stored as well, but get returns null for it, so the next call searches again.
     */
    @Override
    public View findCachedViewById(final int id)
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
    public void addDisposable(@NotNull final Disposable disposable)
    {
        this.disposables.add(disposable);
    }

    @Override
    protected void onCreate(@Nullable final Bundle bundle)
    {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_transaction_list);
        this.setupToolbar(true);
        // Created before setupViews because the reload that setupViews triggers needs it.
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
        // Cancels every subscription still registered.
        this.disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem menuItem)
    {
        // Only the home button acts, but every item is reported as handled by returning true.
        if (menuItem.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume; AllCandidatePresenterImpl gives dispose an empty body, so loads
        // and subscriptions are left as they are.
        final AllCandidatePresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @NotNull
    @Override
    public Context getContext()
    {
        return this;
    }

    /** Results arrive through the show and append callbacks. */
    @Override
    public void onResult(final Object result)
    {
    }

    @Override
    public void setLoading(final boolean b)
    {
        // The presenter calls this from an io thread. The flag changes at once on the calling
        // thread, while the view changes are posted to the UI thread.
        this.canLoadMore = !b;
        this.runOnUiThread(new RefreshRunnable(this, b));
    }

    @Override
    public void showCandidates(@NotNull final List<CandidateDetail> candidates, final int page)
    {
        // The loop body ends in return, so it runs at most once and works as an if. The callback
        // is dropped when canLoadMore is false at call time. The presenter calls setLoading(false)
        // just before, so the flag is normally true here.
        while (this.canLoadMore) {
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run()
                {
                    // An empty page ends paging. On page 1 it shows the empty-state view; on a
                    // later page it hides that view.
                    if (candidates.size() == 0) {
                        canLoadMore = false;
                        if (page == 1) {
                            ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).showEmptyStateView();
                        }
                        else {
                            ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).hideEmptyStateView();
                        }
                    }
                    else {
                        // The time is read once per batch, so every item in the batch gets the
                        // same timestamp.
                        final Calendar instance = Calendar.getInstance();
                        for (final CandidateDetail candidateDetail : candidates) {
                            final SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView);
                            final CandidateItemViewModel candidate = new CandidateItemViewModel(candidateDetail, instance.getTimeInMillis());
                            simpleRecyclerView.addCell(new CandidateDetailItem(candidate));
                        }
                        // Re-enables load-more once a non-empty page has been added.
                        canLoadMore = true;
                    }
                }
            });
            return;
        }
    }

    @Override
    public void showWithdrawals(@NotNull final WithdrawListViewModel data)
    {
        // Same run-once guard on canLoadMore as in showCandidates.
        while (this.canLoadMore) {
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run()
                {
                    // Inserted at index 0 so it sits above every row added later; it is skipped
                    // when there are no withdrawals.
                    if (data.getItems().size() != 0) {
                        ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).addCell(0, new WithdrawalListCell(data, new WithdrawalListCell.ItemClickListener() {
                            @Override
                            public void onItemClick(@NotNull final WithdrawItemViewModel item)
                            {
                                AppLogger.Companion.debug("displayWithdrawals: ".concat(String.valueOf(item)));
                                showWithdrawalDialog(item);
                            }
                        }));
                    }
                    // The chain moves on to the top candidates even when there were no withdrawals
                    // to show.
                    final AllCandidatePresenter allCandidatePresenter = AllCandidateListActivity.this.presenter;
                    if (allCandidatePresenter != null) {
                        allCandidatePresenter.loadTopCandidates();
                    }
                }
            });
            return;
        }
    }

    @Override
    public void appendCandidates(@NotNull final List<CandidateDetail> candidates) {
        // Same run-once guard on canLoadMore as in showCandidates.
        while (this.canLoadMore) {
            this.runOnUiThread(new Runnable() {
                @Override
                public final void run()
                {
                    // Adds one summary cell built from the whole list, then one vote cell per
                    // candidate.
                    if (candidates.size() != 0) {
                        ((SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView)).addCell(new MasternodeCell(new CandidateListViewModel(candidates, AllCandidateListActivity.this)));
                        final Calendar instance = Calendar.getInstance();
                        for (final CandidateDetail candidateDetail : candidates) {
                            final SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView)AllCandidateListActivity.this.findCachedViewById(R.id.recyclerView);
                            final CandidateViewModel candidate = new CandidateViewModel(candidateDetail, instance.getTimeInMillis());
                            simpleRecyclerView.addCell(new YourVoteCell(candidate));
                        }
                        canLoadMore = true;
                    }
                    // The header is added even when the list is empty. It goes after the vote
                    // cells and before the rows of the first candidate page, which is requested
                    // next.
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
