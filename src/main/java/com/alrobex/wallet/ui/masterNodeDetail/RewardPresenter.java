/*
 * Feeds a master-node reward screen by requesting candidates, reward charts and reward rows from
 * TomoBlackApi and handing view models to the MasterNodeDetailUpdates view. The period field picks
 * the API period key. In COLLAPSE mode the presenter loads the per-address chart with a
 * page-numbered reward list, and in EXPAND mode it loads the total chart with cursor-paged totals.
 * Rows load through hideLoading and take their colors from the last chart model. Changing period
 * or mode clears paging through resetPaging before reloading.
 */
package com.alrobex.wallet.ui.masterNodeDetail;

import app.candidate.detail.CandidateViewModel;
import app.candidate.detail.RewardChartViewModel;
import app.candidate.detail.RewardViewModel;
import app.wallet.core.util.AppLogger;
import app.wallet.util.DateUtils;
import app.wallet.util.AppConstants.ChartPeriod;
import app.wallet.util.AppConstants.ExpandState;

import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.model.pojo.reward.Reward;
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartData;
import com.alrobex.wallet.model.pojo.reward.rewardTotal.RewardTotal;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RewardPresenter implements MasterNodeDetailView {

    @NotNull
    private MasterNodeDetailUpdates view;
    private final TomoBlackApi api = new TomoBlackApi();
    /**
     * Captured once when the presenter is built and never moved here, so every view model gets
     * that same time in milliseconds.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Cursor for loadRewardTotal in EPOCH. 0 means no cursor, so a server epoch of 0 cannot serve
     * as one.
     */
    private int epoch;
    /**
     * Next page loadRewardList asks for; it starts at 1 and advances only after a page is shown,
     * so a failed request retries the same page.
     */
    private int page = 1;
    /**
     * Cursor for loadRewardTotal in every period but EPOCH, a yyyy-MM-dd day string; the empty
     * string means no cursor.
     */
    @NotNull
    private String date = "";
    private ChartPeriod period = ChartPeriod.DAILY;
    private ExpandState mode = ExpandState.COLLAPSE;
    /**
     * Chart model from the last successful chart load; it is null until then, and rows loaded
     * before it get a null color.
     */
    private RewardChartViewModel mChartAdapter;

    private static final int PAGE_SIZE = 10;

    /**
     * A failure is logged by CandidateFallback and replaced by an empty list, which is shown like
     * any other answer, so the chart and the rewards still load after it.
     */
    public void loadCandidates() {
        view.setLoading(true);
        api.getCandidatesByVoter(1, 3)
                .doOnSubscribe(disposable -> view.addDisposable(disposable))
                .onErrorReturn(CandidateFallback.INSTANCE)
                .doOnNext(candidateDetails -> {
                    // Runs for the real list and for the empty fallback too, since onErrorReturn
                    // sits before this step, so showRewards is called either way.
                    ArrayList<CandidateViewModel> viewModels = new ArrayList();
                    for (CandidateDetail rewardTotal : candidateDetails) {
                        viewModels.add(new CandidateViewModel(rewardTotal, calendar.getTimeInMillis()));
                    }
                    view.showRewards(viewModels);
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable thr) {
                        // Reached only if a step after onErrorReturn, such as showRewards, throws,
                        // because request errors are already turned into a value.
                        hideLoading();
                    }
                })
                .subscribe();
    }

    public RewardPresenter(@NotNull MasterNodeDetailUpdates view) {
        this.view = view;
    }

    @NotNull
    public final MasterNodeDetailUpdates getView() {
        return view;
    }

    /**
     * Switches the period, clears the cursors so the new period starts from its first page, and
     * reloads the chart for the current mode with isInit true.
     */
    @Override
    public void setNodeStatus(@NotNull ChartPeriod newType) {
        period = newType;
        resetPaging();
        setExpanded(true);
    }

    @NotNull
    @Override
    public ChartPeriod getNodeStatus() {
        return period;
    }

    /**
     * COLLAPSE goes through setNodeStatus, which resets paging again and, with mode already
     * COLLAPSE, loads the per-address chart; EXPAND loads the total chart directly.
     */
    @Override
    public void setNodeState(@NotNull ExpandState newType) {
        mode = newType;
        resetPaging();

        switch (mode) {
            case COLLAPSE:
                setNodeStatus(period);
                break;
            case EXPAND:
                loadTotalRewardChart(true);
                break;
        }
    }

    @NotNull
    @Override
    public ExpandState getNodeState() {
        return mode;
    }

    private void loadRewardChart(boolean isInit) {
        view.setLoading(true);
        api.getRewardChartData(period.getPeriodKey(), "")
                .doOnSubscribe(d -> {
                    view.addDisposable(d);
                })
                .doOnNext(chartDatas -> {
                    AppLogger.Companion.debug("getRewardChart: " + chartDatas);
                    // The third argument is true only in COLLAPSE. The new model replaces
                    // mChartAdapter, so rows loaded afterwards take their colors from it.
                    mChartAdapter = new RewardChartViewModel(
                            view.getContext(),
                            chartDatas,
                            mode == ExpandState.COLLAPSE);
                    mChartAdapter.changePeriod(period);
                    mChartAdapter.setExpanded(true);
                    mChartAdapter.setExpandState(mode);
                    if (isInit) {
                        view.showNodeDetail(mChartAdapter);
                    } else {
                        view.showDetailUpdate(mChartAdapter);
                    }
                })
                .onErrorReturn(new Function<Throwable, List<RewardChartData>>() {
                    public final @NotNull
                    ArrayList<RewardChartData> apply(@NotNull Throwable it) {
                        // Loading is cleared before hideLoading because loadRewardList returns at
                        // once while view.isLoading() is true; without this the list would not
                        // load after a chart error.
                        view.setLoading(false);
                        hideLoading();
                        // This empty list is emitted after doOnNext, so no chart model is built
                        // and mChartAdapter keeps its old value.
                        return new ArrayList();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable thr) {
                        hideLoading();
                    }
                })
                .subscribe();
    }

    private void loadRewardList() {
        try {
            AppLogger.Companion.debug("onReceiveRewardList -> " + view.isLoading());
            // While a load is marked running the call does nothing, so two page requests never
            // overlap through this method.
            if (view.isLoading()) return;
            view.setLoading(true);
            api.getRewardByAddress(period.getPeriodKey(), page, PAGE_SIZE, "")
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public final void accept(Disposable it) {
                            view.addDisposable(it);
                        }
                    })
                    .doOnNext(new Consumer<List<? extends Reward>>() {
                        @Override
                        public final void accept(List<? extends Reward> rewards) {
                            ArrayList<RewardViewModel> viewModels = new ArrayList();
                            for (Reward reward : rewards) {
                                // Color comes from the chart model by candidate address; a missing
                                // candidate passes a null address, and with no chart model the
                                // color is null.
                                viewModels.add(new RewardViewModel(reward, calendar.getTimeInMillis(), mChartAdapter == null ? null : mChartAdapter.colorForCandidate(reward.getCandidate() == null ? null : reward.getCandidate().getAddress())));
                            }
                            // page == 1 marks the first page for the view. For example, page 1 is
                            // shown with true, then page becomes 2, and the next call shows page 2
                            // with false.
                            view.showVoters(page == 1, viewModels);
                            page++;
                            // Clearing the flag lets the next call through the guard above.
                            view.setLoading(false);
                        }
                    })
                    .doOnError(thr -> view.setLoading(false))
                    .onErrorReturn(RewardListFallback.INSTANCE)
                    .doOnError(RewardErrorIgnorer.INSTANCE)
                    .subscribe();
        } catch (Exception ex) {
            // Exceptions thrown while building or subscribing the chain are logged here instead of
            // reaching the caller.
            AppLogger.Companion.error(ex);
        }
    }

    /**
     * Same flow as loadRewardChart, for the totals of all candidates.
     */
    private void loadTotalRewardChart(boolean isInit) {
        try {
            view.setLoading(true);
            api.getTotalRewardChartData(period.getPeriodKey())
                    .doOnSubscribe(disposable -> view.addDisposable(disposable))
                    .doOnNext(chartDatas -> {
                        AppLogger.Companion.debug("getTotalRewardChart: " + chartDatas);
                        mChartAdapter = new RewardChartViewModel(
                                view.getContext(),
                                chartDatas,
                                mode == ExpandState.COLLAPSE);
                        mChartAdapter.changePeriod(period);
                        mChartAdapter.setExpanded(true);
                        mChartAdapter.setExpandState(mode);
                        if (isInit) {
                            view.showNodeDetail(mChartAdapter);
                        } else {
                            view.showDetailUpdate(mChartAdapter);
                        }
                    })
                    .onErrorReturn(new Function<Throwable, List<RewardChartData>>() {
                        public final @NotNull
                        ArrayList<RewardChartData> apply(@NotNull Throwable it) {
                            // Unlike loadRewardChart, loading is not cleared first:
                            // loadRewardTotal has no isLoading guard and turns loading on itself.
                            hideLoading();
                            return new ArrayList();
                        }
                    })
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable thr) {
                            hideLoading();
                        }
                    })
                    .subscribe();
        } catch (Exception ex) {
            AppLogger.Companion.error(ex);
        }
    }

    private void loadRewardTotal() {
        try {
            view.setLoading(true);
            Observable<List<RewardTotal>> observable;
            // EPOCH pages by epoch and other periods by date. Without a cursor, both cursor
            // arguments are null.
            switch (period) {
                case EPOCH:
                    observable = epoch != 0 ? api.getTotalReward(period.getPeriodKey(), null, epoch)
                            : api.getTotalReward(period.getPeriodKey(), null, null);
                    break;
                default:
                    observable = date.equals("") ? api.getTotalReward(period.getPeriodKey(), null, null) : api.getTotalReward(period.getPeriodKey(), date, null);
                    break;
            }
            // isNew is read from the cursor before the request and copied to a final local for the
            // lambda, so the cursor update in doOnNext cannot change it; only the first call after
            // a reset shows rows with true.
            boolean isNew;
            switch (period) {
                case EPOCH:
                    isNew = epoch == 0;
                    break;
                default:
                    isNew = date.equals("");
                    break;
            }
            boolean finalIsReset = isNew;
            observable
                    .doOnSubscribe(disposable -> view.addDisposable(disposable))
                    .doOnNext(rewards -> {
                        ArrayList<RewardViewModel> viewModels = new ArrayList();
                        for (RewardTotal reward : rewards) {
                            // Every total row gets the chart model's first color, or null before
                            // any chart has loaded.
                            viewModels.add(new RewardViewModel(reward, calendar.getTimeInMillis(), mChartAdapter == null ? null : mChartAdapter.colorAt(0)));
                        }
                        // The last row becomes the next cursor. For example, rows ending at epoch
                        // 120 make the next EPOCH request pass 120. An empty response clears both
                        // cursors, so the following call starts over with isNew true.
                        if (rewards.size() > 0) {
                            switch (period) {
                                case EPOCH:
                                    epoch = rewards.get(rewards.size() - 1).getEpoch();
                                    break;
                                default:
                                    date = DateUtils.Companion.formatTimestamp(rewards.get(rewards.size() - 1).getRewardedAt(), "yyyy-MM-dd", 1000L);
                                    break;
                            }
                        } else {
                            epoch = 0;
                            date = "";
                        }
                        view.showVotes(finalIsReset, viewModels);
                        view.setLoading(false);
                    })
                    .doOnError(thr -> view.setLoading(false))
                    .onErrorReturn(RewardTotalFallback.INSTANCE)
                    .doOnError(TotalRewardErrorIgnorer.INSTANCE)
                    .subscribe();
        } catch (Exception ex) {
            AppLogger.Companion.error(ex);
        }
    }

    /**
     * The flag is passed on as isInit: true shows the chart with showNodeDetail, false with
     * showDetailUpdate.
     */
    @Override
    public void setExpanded(boolean expanded) {
        switch (mode) {
            case COLLAPSE:
                loadRewardChart(expanded);
                break;
            case EXPAND:
                loadTotalRewardChart(expanded);
        }
    }

    /**
     * Starts the row load for the current mode: the paged reward list in COLLAPSE and the
     * cursor-paged totals in EXPAND.
     */
    @Override
    public void hideLoading() {
        switch (mode) {
            case COLLAPSE:
                loadRewardList();
                break;
            case EXPAND:
                loadRewardTotal();
                break;
        }
    }

    @Override
    public void init() {
        resetPaging();
        loadCandidates();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void close() {
    }

    /**
     * Returns all three cursors to their no-cursor values, so the next list load shows page 1 and
     * the next totals load is flagged as new.
     */
    private void resetPaging() {
        page = 1;
        epoch = 0;
        date = "";
    }
}
