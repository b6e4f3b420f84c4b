/*
 * Shows the list's load-more footer while loading is true and hides it otherwise. RefreshRunnable
 * posts it to the recycler view's message queue, and it reads the loading flag and the activity
 * from that RefreshRunnable.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import com.jaychang.srv.SimpleRecyclerView;

import com.zoidpay.zoidpaywallet.R;

final class PostRefreshRunnable implements Runnable {
    final RefreshRunnable refreshRunnable;

    @Override
    public final void run() {
        if (refreshRunnable.loading) {
            ((SimpleRecyclerView)refreshRunnable.activity.findCachedViewById(R.id.recyclerView)).showLoadMoreView();
        }
        else {
            ((SimpleRecyclerView)refreshRunnable.activity.findCachedViewById(R.id.recyclerView)).hideLoadMoreView();
        }
    }

    PostRefreshRunnable(RefreshRunnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }
}
