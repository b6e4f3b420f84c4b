package com.alrobex.wallet.ui.candidateList.allCandidate;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaychang.srv.SimpleRecyclerView;

import app.res.ResourceIds;

/**
 * Applies a setLoading change on the UI thread. The swipe spinner is cleared in both states, and
 * the list call is posted so it runs later from the view's queue.
 */
final class RefreshRunnable implements Runnable
{
    final AllCandidateListActivity activity;
    final boolean loading;

    @Override
    public final void run() {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)activity._$_findCachedViewById(ResourceIds.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            final SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout)activity._$_findCachedViewById(ResourceIds.swipeRefreshLayout);
            swipeRefreshLayout2.setRefreshing(false);
        }
        ((SimpleRecyclerView)activity._$_findCachedViewById(ResourceIds.recyclerView)).post(new PostRefreshRunnable(this));
    }

    RefreshRunnable(AllCandidateListActivity activity, boolean loading) {
        this.activity = activity;
        this.loading = loading;
    }
}
