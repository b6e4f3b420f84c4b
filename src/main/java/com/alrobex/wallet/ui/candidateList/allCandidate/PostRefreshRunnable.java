package com.alrobex.wallet.ui.candidateList.allCandidate;

import com.jaychang.srv.SimpleRecyclerView;

import app.res.ResourceIds;

/**
 * Chooses between the two list calls using the loading flag captured when setLoading was called,
 * not the current canLoadMore.
 */
final class PostRefreshRunnable implements Runnable {
    final RefreshRunnable refreshRunnable;

    @Override
    public final void run() {
        if (refreshRunnable.loading) {
            ((SimpleRecyclerView)refreshRunnable.activity._$_findCachedViewById(ResourceIds.recyclerView)).M();
        }
        else {
            ((SimpleRecyclerView)refreshRunnable.activity._$_findCachedViewById(ResourceIds.recyclerView)).p();
        }
    }

    PostRefreshRunnable(RefreshRunnable refreshRunnable) {
        this.refreshRunnable = refreshRunnable;
    }
}
