/*
 * Pages through the voter's candidates with TomoBlackApi. reload resets to page one and empties
 * the list, and loadPage fetches the page in pageIndex. canLoadMore gates the recycler's
 * load-more: it is dropped while a request runs, and raised again when a full page arrives or the
 * request fails. Every subscription sits in one CompositeDisposable, which is cleared on reload
 * and disposed with the activity.
 */
package com.alrobex.wallet.ui.candidateList.myvote;

import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;
import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.CandidateViewModel;
import app.home.asset.cell.YourVoteCell;
import app.wallet.core.util.AppLogger;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The candidates the active wallet voted for, page by page (the "view all" of the reward
 * dashboard). A tap on a row opens the candidate.
 */
public final class CandidateListActivity extends BaseActivity {
    private static final int PAGE_SIZE = 10;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TomoBlackApi api = new TomoBlackApi();
    /** Next page to request; a page is counted only once it arrived. */
    private int pageIndex = 1;
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_transaction_list);
        setupToolbar(true);
        setTitle(R.string.your_vote);
        SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(R.id.recyclerView);
        recyclerView.setAutoLoadMoreThreshold(3);
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                return canLoadMore;
            }

            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(this::reload);
        reload();
    }

    private void reload() {
        // Dropping pending requests first keeps a late answer for an earlier page from being added
        // to the freshly emptied list.
        disposables.clear();
        pageIndex = 1;
        ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).removeAllCells(false);
        loadPage();
    }

    private void loadPage() {
        // This is set before the request, so the load-more listener cannot start a second request
        // for the same page while this one runs.
        canLoadMore = false;
        // The page is captured so the result is tied to the page it was asked for.
        final int page = pageIndex;
        disposables.add(api.getCandidatesByVoter(page, PAGE_SIZE).subscribe(
                candidates -> showPage(candidates, page),
                error -> {
                    AppLogger.Companion.error(error);
                    ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                    // Load-more is allowed again, so a later scroll retries the same page;
                    // pageIndex was not advanced.
                    canLoadMore = true;
                }));
    }

    private void showPage(@NotNull List<CandidateDetail> candidates, int page) {
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
        SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(R.id.recyclerView);
        if (candidates.isEmpty()) {
            // An empty first page shows the empty state. An empty later page just ends paging,
            // because canLoadMore stays false.
            if (page == 1) {
                recyclerView.showEmptyStateView();
            }
            return;
        }
        long now = Calendar.getInstance().getTimeInMillis();
        for (CandidateDetail candidate : candidates) {
            recyclerView.addCell(new YourVoteCell(new CandidateViewModel(candidate, now)));
        }
        pageIndex = page + 1;
        // A short page is the last one. With PAGE_SIZE 10, a page of 7 stops further loads, while
        // a page of 10 lets page + 1 be requested.
        canLoadMore = candidates.size() >= PAGE_SIZE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }
}
