/*
 * Loads the candidate passed to the screen and, once a transaction id is supplied, polls the chain
 * for that transaction's status on a timer. onTransactionConfirmed stores the id and starts a
 * Timer whose task hops onto the Handler's thread before each lookup. A result other than "0x2" is
 * pushed to the view and cancels the timer through onPause.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import android.os.Handler
import app.chain.service.MessageSignerBuilder
import app.navigation.VoteMasterNodeNavigator
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger
import com.google.gson.Gson
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

class TxStatusPresenter(val view: VoteMasterNodeView): VoteMasterNodePresenter {

    private val web3Client = MessageSignerBuilder()
        .also {
            it.setContext(view.context)
            it.setNetwork(NetworkConfig.accessor.getProvider())
        }
        .buildClient()
    /**
     * Created in init on the constructing thread, so its posts run on that thread's Looper; the
     * Timer thread uses it to run each poll there.
     */
    private val handler: Handler
    private var pollTimer: Timer? = null
    private var pollTask: TimerTask? = null
    private var txId: String? = null
    override var candidateDetail: CandidateDetail? = null

    init {
        handler = Handler()
    }


    fun pollTransactionStatus() {
        AppLogger.debug("getTransactionStatus: $txId")
        // txId is non-null here because startPolling only schedules polls once it is set; an empty
        // id skips the lookup.
        if (txId!!.isEmpty()) {
            return
        }
        web3Client
            .getTransactionHash(txId!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { error: Throwable ->
                AppLogger.exception(error)
            }
            // A failed lookup counts as still pending, so one RPC glitch does not end the poll.
            .onErrorReturn { "0x2" }
            .doOnSuccess {
                // "0x2" keeps polling. Any other value is reported and stops polling.
                if (it == "0x2") {

                    return@doOnSuccess
                }
                view.updateTxStatus(txId!!, it)
                onPause()
            }
            .doOnSubscribe {
                // Registered with the view so the request can be disposed along with it.
                view.addDisposable(it)
            }
            .subscribe()
    }

    override fun onPause() {
        pollTimer?.cancel()
        pollTimer?.purge()
    }

    override fun onTransactionConfirmed(txId: String) {
        this.txId = txId
        startPolling()
    }

    override fun init() {
        // Throws if the view is not a BaseActivity; a missing extra gives a null candidate, and
        // then onResult is not called.
        candidateDetail = Gson().fromJson((view as BaseActivity).intent.getStringExtra(VoteMasterNodeNavigator.launcher.argsModelKey), CandidateDetail::class.java)
        candidateDetail?.let {
            view.onResult(it)
        }
    }

    override fun startPolling() {
        if (txId == null) {
            return
        }
        pollTimer = Timer()
        pollTask = object : TimerTask() {
            override fun run() {
                handler.post {
                    pollTransactionStatus()
                }
            }
        }
        // First check after 100 ms, then every 5000 ms until onPause cancels the timer.
        pollTimer!!.schedule(pollTask, 100, 5000)
    }


}
