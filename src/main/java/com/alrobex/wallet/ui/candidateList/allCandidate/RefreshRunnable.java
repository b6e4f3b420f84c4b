/*
 * Built by setLoading and run on the UI thread. It stops the pull-to-refresh spinner whatever the
 * loading value is, then posts PostRefreshRunnable to the recycler view so the load-more footer is
 * toggled in a later pass of the main thread's queue.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaychang.srv.SimpleRecyclerView;

import com.zoidpay.zoidpaywallet.R;

final class RefreshRunnable implements Runnable
{
    final AllCandidateListActivity activity;
    final boolean loading;

    @Override
    public final void run() {
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)activity.findCachedViewById(R.id.swipeRefreshLayout);
        // findCachedViewById can return null when the layout has no such view; in that case only
        // the footer step runs.
        if (swipeRefreshLayout != null) {
            final SwipeRefreshLayout swipeRefreshLayout2 = (SwipeRefreshLayout)activity.findCachedViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout2.setRefreshing(false);
        }
        ((SimpleRecyclerView)activity.findCachedViewById(R.id.recyclerView)).post(new PostRefreshRunnable(this));
    }

    RefreshRunnable(AllCandidateListActivity activity, boolean loading) {
        this.activity = activity;
        this.loading = loading;
    }
}
