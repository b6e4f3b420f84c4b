/*
 * Shows a masternode candidate's details, its reward chart and a paged reward list for the chosen
 * chart period. loadInitial may first ask the user to switch to the account named in the "address"
 * extra. init then parses the candidate from the "masternode" or "candidate" JSON extra and
 * fetches its details. Every request reads candidate's address, so init must succeed before any
 * chart or list call. Each subscription is handed to the view through addDisposable, and errors
 * are logged and replaced by empty results.
 */
package com.alrobex.wallet.ui.candidateDetail

import app.candidate.detail.CandidateDetailViewModel
import app.candidate.detail.RewardChartViewModel
import app.candidate.detail.RewardViewModel
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.alrobex.wallet.model.pojo.transaction.MasterNode
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.alrobex.wallet.ui.accountDetail.SwitchAccountDialog
import com.zoidpay.zoidpaywallet.R
import java.util.Calendar

class CandidateDetailPresenter2(view: CandidateDetailView) : CandidateDetailPresenter {

    var view: CandidateDetailView = view
        private set

    private val api = TomoBlackApi()
    /**
     * One-based page for requestData; it advances only after a page is delivered and returns to 1
     * on period change, refresh and init.
     */
    private var page: Int = 1
    private var candidate: CandidateDetail? = null

    private var rewardType: AppConstants.ChartPeriod = AppConstants.ChartPeriod.DAILY

    private var chartAdapter: RewardChartViewModel? = null

    private val calendar = Calendar.getInstance()

    /**
     * Resets paging so the next requestData starts at page 1 for the new period, then reloads the
     * chart with update true so the view replaces the existing chart.
     */
    override fun changeChartType(newType: AppConstants.ChartPeriod) {
        rewardType = newType
        page = 1
        AppLogger.d("onRewardTypeChanged $rewardType")
        loadRewardChart(true)
    }

    /**
     * Each response builds a new collapsed RewardChartViewModel tagged with the current period;
     * update chooses updateChartData over showChartData.
     */
    private fun loadRewardChart(update: Boolean) {
        view.setLoading(true)
        api.getRewardChartData(rewardType.periodKey, candidate?.address!!)
                .doOnSubscribe {
                    view.addDisposable(it)
                }
                .doOnNext {
                    AppLogger.d("getRewardChart: $update $it")
                    chartAdapter = RewardChartViewModel(view.context, it, false)
                    chartAdapter!!.period = rewardType
                    chartAdapter!!.setExpanded(false)
                    if (update) {
                        view.updateChartData(chartAdapter!!, true)
                    } else {
                        view.showChartData(chartAdapter!!)
                    }
                }
                .onErrorReturn {
                    AppLogger.e("CandidateDetailPresenter > getRewardChart: ${it.localizedMessage}")
                    view.setLoading(false)
                    ArrayList()
                }
                .doOnError {
                }
                .subscribe()
    }

    /**
     * Returns at once when the view reports no more pages; otherwise it asks for PAGE_SIZE items
     * of the current page and period.
     */
    override fun requestData(from: String) {
        AppLogger.d("onReceiveRewardList -> $from ${view.isNoMore}")
        if (view.isNoMore) {
            return
        }
        view.setLoading(true)
        api.getRewardByAddress(rewardType.periodKey, page, PAGE_SIZE, candidate?.address!!)
                .doOnSubscribe {
                    view.addDisposable(it)
                }
                .doOnNext {
                    val result = ArrayList<RewardViewModel>()
                    it.forEachIndexed { _, listItem ->
                        val timestamp = calendar.timeInMillis
                        // calendar is created once with the presenter and never changed, so every
                        // item on every page gets the same timestamp; the color is null until a
                        // chart has loaded.
                        result.add(RewardViewModel(listItem, timestamp, chartAdapter?.colorAt(0)))
                    }
                    view.showRewardList(page, result)
                    // Incremented after showRewardList, so the view gets the page just loaded: the
                    // first response is shown as page 1 and the next call asks for page 2.
                    page++
                    view.setLoading(false)
                }
                .onErrorReturn {
                    AppLogger.e("CandidateDetailPresenter > getRewardList: ${it.localizedMessage}")
                    view.setLoading(false)
                    arrayListOf()
                }
                .doOnError {
                }
                .subscribe()
    }

    private var resumed = false

    /**
     * On every call after the first, reloads the candidate with startupProcess false.
     */
    override fun dispose() {
        // The first call only marks the view as shown
        if (!resumed) {
            resumed = true
            return
        }
        AppLogger.d("CandidateDetailPresenter: onViewResume")
        loadCandidate(false)
    }

    override fun handleReward() {
        loadRewardChart(false)
    }

    /**
     * Reruns init, which re-parses the intent extras and reloads the candidate; the chart and list
     * are not fetched here.
     */
    override fun refresh() {
        page = 1
        init()
    }

    /**
     * If the "address" extra names a wallet other than the active one (case-insensitive), a
     * non-cancelable switch dialog runs first. Completing the switch runs init, while picking an
     * address shows an error whose close button finishes the activity. With no extra, or a
     * matching address, init runs directly.
     */
    override fun loadInitial() {
        val candidateToCheck = (view as BaseActivity).intent.extras?.get("address")?.toString()
                ?: ""
        if (candidateToCheck.isNotEmpty() && !candidateToCheck.equals(AppPreferences.init(view.context).getActiveWallet(), ignoreCase = true)) {
            val dialogFragment = SwitchAccountDialog.FACTORY.newInstance(candidateToCheck, object : SwitchAccountDialog.Listener {
                override fun onAddressPicked(address: String) {
                    val dialog = MaterialDialog(view.context)
                    dialog.title(R.string.invalid_account)
                    dialog.message(null, String.format(view.context.getString(R.string.invalid_account_content), address))
                    dialog.positiveButton(R.string.close, null) {
                        it.dismiss()
                        (view as BaseActivity).finish()
                    }
                    dialog.cancelable(false)
                    dialog.cancelOnTouchOutside(false)
                    dialog.show()
                }

                override fun onSwitchCompleted() {
                    init()
                }
            })
            dialogFragment.isCancelable = false
            dialogFragment.show((view as BaseActivity).supportFragmentManager, "switch_account")
        } else {
            init()
        }
    }

    /**
     * The "masternode" extra takes priority, and only its address is kept, in a fresh
     * CandidateDetail; otherwise the whole "candidate" extra is parsed. A parse failure or missing
     * address reports onError and skips loading.
     */
    override fun init() {
        AppLogger.d("CandidateDetailPresenter: init")
        resetPage()
        val intent = (view as BaseActivity).intent
        val masterNodeExtra = intent.extras?.get("masternode")?.toString() ?: ""
        if (masterNodeExtra.isNotEmpty()) {
            val masterNode = try {
                Gson().fromJson(masterNodeExtra, MasterNode::class.java)
            } catch (ignore: Throwable) {
                null
            }
            if (masterNode == null || masterNode.address == null) {
                view.onError(NullPointerException())
                return
            }
            candidate = CandidateDetail().also {
                it.address = masterNode.address
            }
        } else {
            candidate = try {
                // A missing extra gives Gson a null string, which yields null and reaches the same
                // onError path.
                intent.getStringExtra("candidate").let {
                    Gson().fromJson(it, CandidateDetail::class.java)
                }
            } catch (ignore: Throwable) {
                null
            }
            if (candidate == null || candidate!!.address == null) {
                view.onError(NullPointerException())
                return
            }
        }
        loadCandidate(true)
    }

    /**
     * On success, candidate is replaced by the fetched detail, so later chart and list requests
     * use that object's address.
     */
    fun loadCandidate(startupProcess: Boolean) {
        view.setLoading(true)
        api.getCandidateDetail(candidate?.address!!)
                .doOnSubscribe {
                    view.addDisposable(it)
                }
                .doOnNext {
                    AppLogger.d("CandidateDetailPresenter > getCandidate0: $it")
                    val candidateModel = CandidateDetailViewModel(it, view.context)
                    candidate = it
                    view.showCandidate(candidateModel, startupProcess)
                }
                .onErrorReturn {
                    AppLogger.e("CandidateDetailPresenter > getCandidate1: ${it.localizedMessage}")
                    view.setLoading(false)
                    // Errors end in an empty CandidateDetail below doOnNext, so candidate and the
                    // view stay unchanged; only the spinner stops.
                    CandidateDetail()
                }
                .doOnError {
                    AppLogger.e("CandidateDetailPresenter > getCandidate2: ${it.localizedMessage}")
                }
                .subscribe()
    }

    private fun resetPage() {
        (view as BaseActivity).intent
        page = 1
    }

    override fun getChartType(): AppConstants.ChartPeriod = rewardType

    override fun close() {
    }

    companion object {
        private val PAGE_SIZE = 10 // Reward list page size
    }
}
