/*
 * Shows a scrolling list of cells that a RewardPresenter fills by calling back into the
 * MasterNodeDetailUpdates methods here; onCreate builds the presenter and calls init, and
 * refreshData clears the list and calls init again. Each show* callback edits the list inside
 * runOnUiThread and logs any exception rather than letting it escape. The hasMore flag is shared
 * by the load-more listener, isLoading and the paging callbacks. rewardCellIndex records where the
 * chart cell sits so that cells after it can be removed when the chart changes. Rx subscriptions
 * from the presenter are collected and disposed in onDestroy.
 */
package com.alrobex.wallet.ui.masterNodeDetail

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import app.candidate.detail.CandidateViewModel
import app.candidate.detail.RewardChartViewModel
import app.candidate.detail.RewardViewModel
import app.navigation.CandidateListRouter
import app.home.asset.cell.HomeLabelCell
import app.home.asset.cell.RewardChartCell
import app.home.asset.cell.RewardDetailCell
import app.home.asset.cell.RewardHistoryCell
import app.home.asset.cell.TransactionSectionHeaderAdapter
import app.home.asset.cell.YourVoteCell
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import com.jaychang.srv.OnLoadMoreListener
import com.alrobex.wallet.base.BaseActivity
import com.zoidpay.zoidpaywallet.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_tomo_master.*

class MasternodeDetailActivity : BaseActivity(), MasterNodeDetailUpdates {
    // Set in onCreate; the show* callbacks dereference it with !!, so they rely on onCreate having
    // run first.
    private var presenter: MasterNodeDetailView? = null
    private val disposables = CompositeDisposable()
    // Reset to true on refresh and when cells after the chart are removed; set to false once a
    // page comes back empty.
    private var hasMore = true
    // -1 means no chart cell has been recorded yet, and removeAllRewardCell then does nothing.
    private var rewardCellIndex = -1
    // Period and expand mode are pushed into this header before each chart change so that it
    // matches the presenter.
    private var sectionHeader = TransactionSectionHeaderAdapter(this)

    // Clicking a chart item toggles its legend and then re-renders through showNodeDetail, which
    // also removes the list below the chart.
    private val itemListener = object : RewardChartCell.Callback {
        override fun onItemClicked(item: RewardChartViewModel, index: Int) {
            item.toggleLegend(index)
            showNodeDetail(item)
        }

        override fun onExpandStateChanged(state: AppConstants.ExpandState) {
            presenter?.setNodeState(state)
        }

        override fun onPeriodChanged(state: AppConstants.ChartPeriod) {
            presenter?.setNodeStatus(state)
        }
    }

    private val rewardClickListener = object : RewardHistoryCell.OnRewardClickListener {
        override fun onItemClick(model: RewardViewModel) {
            val dialog = RewardDetailDialog.newInstance(model.rewardTotal)
            dialog.show(supportFragmentManager, "reward")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tomo_master)
        setupToolbar(true)
        presenter = RewardPresenter(this)

        recyclerView.setAutoLoadMoreThreshold(3)
        // Load-more stops asking once hasMore is false, so an empty page ends paging until a
        // refresh.
        recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun shouldLoadMore(): Boolean {
                return hasMore
            }

            override fun onLoadMore() {
                presenter?.hideLoading()
            }
        })

        recyclerView.setSectionHeader(sectionHeader)
        swipeRefreshLayout.setOnRefreshListener { refreshData() }

        presenter?.init()
    }

    // hasMore is reset first so that paging resumes on the new data; the spinner started here is
    // stopped by setLoading.
    private fun refreshData() {
        hasMore = true
        swipeRefreshLayout.isRefreshing = true
        recyclerView.removeAllCells(false)
        presenter?.init()
    }

    // With no super call, Android's default saving of view and fragment state is skipped, so a
    // recreated screen rebuilds from presenter init.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {}

    // An empty list leaves the screen with no cells; otherwise a label row is followed by one
    // YourVoteCell per item.
    override fun showRewards(data: MutableList<CandidateViewModel>) {
        runOnUiThread {
            try {
                recyclerView.removeAllCells()

                if (data.isNotEmpty()) {
                    recyclerView.addCell(HomeLabelCell(Triple(getString(R.string.your_vote),
                            getString(R.string.view_all).toLowerCase(), true)
                    ) {
                        CandidateListRouter().openCandidateList(this@MasternodeDetailActivity, false)
                    })

                    data.forEach {
                        recyclerView.addCell(YourVoteCell(it))
                    }
                }

                presenter!!.setExpanded(false)
            } catch (ex: Exception) {
                AppLogger.logError(ex)
            }
        }
    }

    // Finds the first RewardChartCell and updates it in place, returning from the whole UI block
    // after that match; if no chart cell exists, nothing is updated.
    override fun showNodeDetail(b: RewardChartViewModel) {
        runOnUiThread {
            try {
                removeAllRewardCell()
                if (presenter!!.nodeState == AppConstants.ExpandState.EXPAND) {
                }

                sectionHeader.setPeriod(presenter!!.nodeStatus)
                sectionHeader.setExpandMode(presenter!!.nodeState)

                run loop@{
                    (0 until recyclerView.itemCount).forEach { index ->
                        if (recyclerView.getCell(index) is RewardChartCell) {
                            // For example, with the chart at position 3, the next
                            // removeAllRewardCell call passes 4, so the chart itself stays.
                            rewardCellIndex = index
                            // The new model goes in as the change payload of the chart cell.
                            recyclerView.updateCell(index, b)
                            return@runOnUiThread
                        }
                    }
                }

            } catch (ex: Throwable) {
                AppLogger.logError(ex)
            }
        }
    }

    override fun showDetailUpdate(b: RewardChartViewModel) {
        runOnUiThread {
            try {
                sectionHeader.setPeriod(presenter!!.nodeStatus)
                sectionHeader.setExpandMode(presenter!!.nodeState)

                // The index is read before the add, so with 5 cells present the new chart is
                // recorded at 5.
                rewardCellIndex = recyclerView.itemCount
                recyclerView.addCell(RewardChartCell(b, itemListener))

                if (presenter!!.nodeState == AppConstants.ExpandState.EXPAND) {
                }

                presenter!!.hideLoading()
            } catch (ex: Exception) {
                AppLogger.logError(ex)
            }
        }
    }

    // An empty page stops the footer and ends paging; otherwise one RewardDetailCell is added per
    // item, so hasMore ends up true.
    override fun showVoters(isRefresh: Boolean, data: MutableList<RewardViewModel>) {
        runOnUiThread {
            try {
                AppLogger.log("onReceiveRewardList $isRefresh ${data.size}")
                if (data.size == 0) {
                    setLoading(false)
                    hasMore = false
                    return@runOnUiThread
                }

                data.forEach {
                    recyclerView.addCell(RewardDetailCell(it))
                }

                setLoading(false)
                hasMore = data.size > 0
            } catch (ex: Exception) {
                AppLogger.logError(ex)
            }
        }
    }

    // Same paging rules as showVoters, but each RewardHistoryCell gets the dialog listener and the
    // current nodeStatus.
    override fun showVotes(isRefresh: Boolean, data: MutableList<RewardViewModel>) {
        runOnUiThread {
            try {
                AppLogger.log("onReceiveRewardList $isRefresh ${data.size}")
                if (data.size == 0) {
                    setLoading(false)
                    hasMore = false
                    return@runOnUiThread
                }

                data.forEach {
                    recyclerView.addCell(RewardHistoryCell(it, rewardClickListener, presenter!!.nodeStatus))
                }

                setLoading(false)
                hasMore = data.size > 0
            } catch (ex: Exception) {
                AppLogger.logError(ex)
            }
        }
    }

    // Guards against a stale index, for example after refreshData has removed every cell, before
    // removing cells from the position after the chart.
    private fun removeAllRewardCell() {
        AppLogger.log("onReceiveRewardList removeAllRewardCell: $rewardCellIndex")
        if (rewardCellIndex < 0 || rewardCellIndex >= recyclerView.itemCount) {
            return
        }

        recyclerView.removeCells(rewardCellIndex + 1)

        // New content will be loaded below the chart, so paging is re-enabled.
        hasMore = true

        runOnUiThread {
            presenter?.hideLoading()
        }
    }

    // The swipe spinner is always stopped; b only chooses between showing and hiding the load-more
    // footer, and post defers that change to the list's message queue.
    override fun setLoading(b: Boolean) {
        runOnUiThread {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.isRefreshing = false
            }
            if (b) {
                recyclerView.post {
                    recyclerView.showLoadMoreView()
                }
            } else {
                recyclerView.post {
                    recyclerView.hideLoadMoreView()
                }
            }
        }
    }

    // Returns the inverse of hasMore, so it is true once an empty page has arrived.
    override fun isLoading() = !hasMore

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun getContext(): Context {
        return this
    }

    // Results come through the show* callbacks.
    override fun onResult(result: Any?) {}

    override fun onDestroy() {
        super.onDestroy()
        // Disposing after super cancels any presenter subscriptions still running, so they cannot
        // call back into the destroyed screen.
        disposables.dispose()
    }
}
