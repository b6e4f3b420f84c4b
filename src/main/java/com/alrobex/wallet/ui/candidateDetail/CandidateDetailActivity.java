/*
 * Shows one candidate's details, a reward chart and a paged reward history in a single
 * SimpleRecyclerView. A header cell sits at position 0, the chart at chartPosition (1 once shown),
 * and reward cells follow it; the presenter drives the screen through the CandidateDetailView
 * callbacks, and each one switches to the UI thread. Paging state is held in hasMore: the
 * load-more listener asks for data only while it is true, an empty page clears it, and a refresh
 * or a reward reset sets it again. onCreate builds the presenter and the listeners before
 * loadInitial, and it holds that call back behind AccessGuard when the intent carries a
 * collapse_key extra.
 */
package com.alrobex.wallet.ui.candidateDetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.navigation.AccessGuard;
import app.candidate.detail.CandidateDetailViewModel;
import app.candidate.detail.RewardChartViewModel;
import app.candidate.detail.RewardViewModel;
import app.home.asset.cell.CandidateHeaderItem;
import app.home.asset.cell.NoTransactionCell;
import app.home.asset.cell.RewardChartCell;
import app.home.asset.cell.RewardHistoryCell;
import app.wallet.core.util.AppLogger;
import app.wallet.util.Toaster;
import app.wallet.util.AppConstants;

import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleCell;
import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.model.pojo.candidateDetail.Rewards;
import com.zoidpay.zoidpaywallet.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CandidateDetailActivity extends BaseActivity implements CandidateDetailView {
    /**
     * Collects the subscriptions handed in through addDisposable so onDestroy can dispose them all
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CandidateDetailPresenter presenter;
    private HashMap viewCache;
    /**
     * Starts true so the first load-more request is allowed; it is cleared by an empty reward page
     * or a zero reward, and restored by refreshData and removeRewardCells.
     */
    private boolean hasMore = true;
    // Position of the reward chart cell in the list, -1 until the chart is shown
    private int chartPosition = -1;
    /**
     * Callbacks from the chart cell: a legend tap redraws the chart in place, a period change goes
     * to the presenter, and expand state changes are ignored.
     */
    private final RewardChartCell.Callback cellListener = new RewardChartCell.Callback() {
        @Override
        public void onItemClicked(@NotNull RewardChartViewModel data, int index) {
            // The legend is toggled on the model first, then passed with resetRewards false so the
            // reward cells stay; updateChartData still calls requestData afterwards.
            data.toggleLegend(index);
            CandidateDetailActivity.this.updateChartData(data, false);
        }

        @Override
        public void onPeriodChanged(@NotNull AppConstants.ChartPeriod newType) {
            CandidateDetailPresenter candidateDetailPresenter = CandidateDetailActivity.getPresenter(CandidateDetailActivity.this);
            if (candidateDetailPresenter != null) {
                candidateDetailPresenter.changeChartType(newType);
            }
        }

        @Override
        public void onExpandStateChanged(@NotNull AppConstants.ExpandState newType) {
        }
    };

    /**
     * Static bridges that let the anonymous listeners and runnables read and write this instance's
     * private paging, chart and presenter state.
     */
    public static final boolean getHasMore(CandidateDetailActivity candidateDetailActivity) {
        return candidateDetailActivity.hasMore;
    }

    public static final RewardChartCell.Callback getCellListener(CandidateDetailActivity candidateDetailActivity) {
        return candidateDetailActivity.cellListener;
    }

    public static final int getChartPosition(CandidateDetailActivity candidateDetailActivity) {
        return candidateDetailActivity.chartPosition;
    }

    public static final CandidateDetailPresenter getPresenter(CandidateDetailActivity candidateDetailActivity) {
        return candidateDetailActivity.presenter;
    }

    public static final void refreshFromBridge(CandidateDetailActivity candidateDetailActivity) {
        candidateDetailActivity.refreshData();
    }

    public static final void removeRewardCellsFromBridge(CandidateDetailActivity candidateDetailActivity) {
        candidateDetailActivity.removeRewardCells();
    }

    public static final void setHasMore(CandidateDetailActivity candidateDetailActivity, boolean hasMore) {
        candidateDetailActivity.hasMore = hasMore;
    }

    public static final void setChartPosition(CandidateDetailActivity candidateDetailActivity, int position) {
        candidateDetailActivity.chartPosition = position;
    }

    private final void removeRewardCells() {
        AppLogger.Companion.log("onReceiveRewardList removeAllRewardCell: " + this.chartPosition);
        // Acts only once a chart has been placed and lies inside the list; with chartPosition 1
        // and six cells, cells 2 to 5 are removed, leaving the header and the chart.
        if (this.chartPosition >= 0) {
            SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(R.id.recyclerView);
            int itemCount = simpleRecyclerView.getItemCount();
            int position = this.chartPosition;
            if (position < itemCount) {
                // Drop every reward cell below the chart
                ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).removeCells(position + 1);
                // Paging is reopened because the reward list now starts again from nothing.
                this.hasMore = true;
                // Called from the updateChartData runnable, this is already on the UI thread, so
                // runOnUiThread runs the request at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        CandidateDetailPresenter candidateDetailPresenter = CandidateDetailActivity.getPresenter(CandidateDetailActivity.this);
                        if (candidateDetailPresenter != null) {
                            candidateDetailPresenter.requestData("removeAllRewardCell");
                        }
                    }
                });
            }
        }
    }

    private final void refreshData() {
        // Clears the no-more state first, so the load-more listener works again after the list is
        // rebuilt.
        this.hasMore = true;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setRefreshing(true);
        ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).removeAllCells(false);
        CandidateDetailPresenter candidateDetailPresenter = this.presenter;
        if (candidateDetailPresenter != null) {
            // The presenter is asked for fresh data only after the list is empty, so no old cells
            // mix with the new ones.
            candidateDetailPresenter.refresh();
        }
    }

    @Override
    public void showCandidate(@NotNull final CandidateDetailViewModel candidateDetailViewModel, final boolean loadRewards) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    CandidateDetailActivity.this.setTitle(candidateDetailViewModel.getName());
                    ((ImageView) CandidateDetailActivity.this.findCachedViewById(R.id.imgRunningStatus))
                            .setImageResource(candidateDetailViewModel.getDot());
                    TextView statusView = (FontText) CandidateDetailActivity.this.findCachedViewById(R.id.txRunningStatus);
                    statusView.setText(candidateDetailViewModel.getRunningStatus());
                    ((FontText) CandidateDetailActivity.this.findCachedViewById(R.id.txRunningStatus))
                            .setTextColor(ContextCompat.getColor(CandidateDetailActivity.this, candidateDetailViewModel.getRunningStatusColor()));
                    SimpleRecyclerView recyclerView = (SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView);
                    // If cell 0 is already a header it is updated in place with the model as
                    // payload; otherwise the whole list is cleared and a new header is added, so
                    // the header always ends up at position 0.
                    if (!recyclerView.isEmpty()
                            && ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).getCell(0) != null
                            && ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).getCell(0) instanceof CandidateHeaderItem) {
                        ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).updateCell(0, candidateDetailViewModel);
                    } else {
                        ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).removeAllCells();
                        ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView))
                                .addCell(new CandidateHeaderItem(candidateDetailViewModel));
                    }
                    Rewards reward = candidateDetailViewModel.getCandidateDetail().getReward();
                    AppLogger.Companion.log("onReceiveCandidate " + (reward != null ? reward.getReward() : null));
                    // A refresh of the details alone (on resume) leaves the reward list and its
                    // paging as they are, and the presenter is not asked for reward data.
                    if (!loadRewards) {
                        return;
                    }
                    Rewards candidateReward = candidateDetailViewModel.getCandidateDetail().getReward();
                    // Only a reward equal to 0.0 stops paging and skips handleReward; a null
                    // reward or a null Rewards object does not match, so handleReward still runs.
                    if (Objects.equals(candidateReward != null ? candidateReward.getReward() : null, 0.0)) {
                        CandidateDetailActivity.setHasMore(CandidateDetailActivity.this, false);
                        return;
                    }
                    // No null check is made here; the presenter is set in onCreate before it can
                    // call back.
                    CandidateDetailActivity.getPresenter(CandidateDetailActivity.this).handleReward();
                } catch (Exception e) {
                    // Any failure is only logged, so the screen keeps whatever it showed before.
                    AppLogger.Companion.error(e);
                }
            }
        });
    }

    @Override
    public void setLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The pull-to-refresh spinner is always stopped, whichever way loading goes, and
                // the null check covers a layout without that view.
                if ((SwipeRefreshLayout) CandidateDetailActivity.this.findCachedViewById(R.id.swipeRefreshLayout) != null) {
                    SwipeRefreshLayout layout = (SwipeRefreshLayout) CandidateDetailActivity.this.findCachedViewById(R.id.swipeRefreshLayout);
                    layout.setRefreshing(false);
                }
                // The footer change is posted to the list's own queue, so it runs on a later pass
                // of the UI loop, after cells added in the current one.
                if (loading) {
                    ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).post(new Runnable() {
                        @Override
                        public final void run() {
                            ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).showLoadMoreView();
                        }
                    });
                } else {
                    ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).post(new Runnable() {
                        @Override
                        public final void run() {
                            ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).hideLoadMoreView();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void showRewardList(final int page, @NotNull final List<RewardViewModel> list) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                AppLogger.Companion.log("onReceiveRewardList " + page + " " + list.size());
                // An empty page ends paging; only on page 1 is an empty-state cell added, so page
                // 1 with no items shows it, while page 3 with no items just stops.
                if (list.size() == 0) {
                    CandidateDetailActivity.this.setLoading(false);
                    CandidateDetailActivity.setHasMore(CandidateDetailActivity.this, false);
                    if (page == 1) {
                        ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView))
                                .addCell(new NoTransactionCell("", null));
                    }
                } else {
                    // This branch only runs for a non-empty list, so the value is always true here
                    // and only an empty page ends paging.
                    CandidateDetailActivity.setHasMore(CandidateDetailActivity.this, list.size() > 0);
                    for (RewardViewModel rewardViewModel : list) {
                        CandidateDetailPresenter candidateDetailPresenter = CandidateDetailActivity.getPresenter(CandidateDetailActivity.this);
                        // Each history cell takes the current chart period, or null when there is
                        // no presenter.
                        RewardHistoryCell cell = new RewardHistoryCell(rewardViewModel, null,
                                candidateDetailPresenter != null ? candidateDetailPresenter.getChartType() : null);
                        ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).addCell(cell);
                    }
                    // Because this runs on the UI thread, setLoading goes straight to its own body
                    // and hides the load-more footer.
                    CandidateDetailActivity.this.setLoading(false);
                }
            }
        });
    }

    @Override
    public void updateChartData(@NotNull final RewardChartViewModel rewardChartViewModel, final boolean resetRewards) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Any exception, including one from reading a cell at chartPosition -1 before a
                // chart exists, is logged and ends the update.
                try {
                    // The reward cells are removed before the chart changes, so the list below the
                    // chart is rebuilt from the first page.
                    if (resetRewards) {
                        CandidateDetailActivity.removeRewardCellsFromBridge(CandidateDetailActivity.this);
                    }
                    int chartPosition = CandidateDetailActivity.getChartPosition(CandidateDetailActivity.this);
                    SimpleCell cell = ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView))
                            .getCell(chartPosition);
                    // The chart is updated only when the cell at chartPosition really is a
                    // RewardChartCell; the new model goes in as the change payload.
                    if (cell instanceof RewardChartCell) {
                        ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView)).updateCell(chartPosition, rewardChartViewModel);
                    }
                    // Each requestData call passes a label naming its caller, here the chart
                    // update path.
                    CandidateDetailActivity.getPresenter(CandidateDetailActivity.this).requestData("onReceiveUpdatedChartData");
                } catch (Exception e) {
                    AppLogger.Companion.error(e);
                }
            }
        });
    }

    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        // Kept until onDestroy, so subscriptions the presenter adds live as long as the screen.
        this.disposables.add(disposable);
    }

    @Override
    public void showChartData(@NotNull final RewardChartViewModel rewardChartViewModel) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The info cell sits at 0 and the chart goes directly after it, also when a
                // reward page arrived first.
                CandidateDetailActivity.setChartPosition(CandidateDetailActivity.this, 1);
                ((SimpleRecyclerView) CandidateDetailActivity.this.findCachedViewById(R.id.recyclerView))
                        .addCell(1, new RewardChartCell(rewardChartViewModel, CandidateDetailActivity.getCellListener(CandidateDetailActivity.this)));
                // Reward data is requested only after the chart cell is in place, so the history
                // cells are added below it.
                CandidateDetailActivity.getPresenter(CandidateDetailActivity.this).requestData("onReceiveChartData");
            }
        });
    }

    /** Results come through the show* callbacks. */
    @Override
    public void onResult(Object result) {
    }

    @Override
    public boolean isNoMore() {
        // Inverse of hasMore, exposed so the presenter can check whether paging has ended.
        return !this.hasMore;
    }

    @Override
    public void onError(@NotNull Throwable throwable) {
        // Any error shows a generic message and closes the screen.
        Toaster.Companion.show(R.string.error);
        finish();
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request code 1804, resultCode 0 (RESULT_CANCELED) closes the screen and any other
        // result loads the data; this is the other path besides onCreate that calls loadInitial.
        if (requestCode == 1804) {
            if (resultCode == 0) {
                finish();
            } else {
                CandidateDetailPresenter candidateDetailPresenter = this.presenter;
                if (candidateDetailPresenter != null) {
                    candidateDetailPresenter.loadInitial();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_candidate_list);
        setupToolbar(false);
        // The running-status view is added to the toolbar so showCandidate can fill it through
        // findCachedViewById.
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_masternode_running_status, null);
        ((Toolbar) findCachedViewById(R.id.toolbar)).addView(inflate, new Toolbar.LayoutParams(8388613));
        // The presenter is created before the load-more and refresh listeners are attached,
        // although those listeners still null-check it.
        this.presenter = new CandidateDetailPresenter2(this);
        SimpleRecyclerView simpleRecyclerView = (SimpleRecyclerView) findCachedViewById(R.id.recyclerView);
        simpleRecyclerView.setAutoLoadMoreThreshold(3);
        ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                return CandidateDetailActivity.getHasMore(CandidateDetailActivity.this);
            }

            @Override
            public void onLoadMore() {
                CandidateDetailPresenter candidateDetailPresenter = CandidateDetailActivity.getPresenter(CandidateDetailActivity.this);
                if (candidateDetailPresenter != null) {
                    candidateDetailPresenter.requestData("onLoadMore");
                }
            }
        });
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                CandidateDetailActivity.refreshFromBridge(CandidateDetailActivity.this);
            }
        });
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Intent intent2 = getIntent();
            // Opened from a notification: load only once access is granted
            if (intent2.getExtras().containsKey("collapse_key")) {
                if (AccessGuard.instance.startGatewayStrict(this)) {
                    CandidateDetailPresenter candidateDetailPresenter = this.presenter;
                    if (candidateDetailPresenter != null) {
                        candidateDetailPresenter.loadInitial();
                        return;
                    }
                    return;
                }
                return;
            }
        }
        // Without extras, or with extras but no collapse_key, the data loads straight away.
        CandidateDetailPresenter candidateDetailPresenter2 = this.presenter;
        if (candidateDetailPresenter2 != null) {
            candidateDetailPresenter2.loadInitial();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every subscription collected through addDisposable when the screen is
        // destroyed.
        this.disposables.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dispose runs on every resume, including the first one, which comes right after onCreate
        // has called loadInitial.
        Lifecycle basePresenter = this.presenter;
        if (basePresenter != null) {
            basePresenter.dispose();
        }
    }

    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
