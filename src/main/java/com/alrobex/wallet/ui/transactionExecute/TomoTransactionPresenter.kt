/*
 * Sends the native coin for the send screen and polls until the transaction is final. init() reads
 * the SendTransactionViewModel from the launching Activity's intent and builds the EthereumClient.
 * retry() then fetches the private key and submits the transfer, with this presenter as the
 * TransactionCallback. onSuccess stores the id and checks it at once. dispose() starts a Timer
 * that repeats the check until a final status arrives or release() cancels it.
 */
package com.alrobex.wallet.ui.transactionExecute

import android.app.Activity
import android.os.Handler
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.chain.service.TransactionCallback
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.wallet.interact.WalletSecretInteract
import app.candidate.detail.SendTransactionViewModel
import app.navigation.TransactionExecuteNavigator
import app.wallet.core.util.AppLogger
import com.alrobex.wallet.base.contract.Repository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger
import java.util.Timer
import java.util.TimerTask

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val sendModels: SendTransactionViewModel.Companion = SendTransactionViewModel.Companion

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val events: EventNames.Companion = EventNames.Companion

/**
 * Send TomoCoin
 *
 */

class TomoTransactionPresenter (val view: TransactionExecuteView) :
    TransactionExecutePresenter,
    TransactionCallback {

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * Assigned in init(), so retry() must come after it; the submit call inside the key callback
     * would otherwise throw.
     */
    private lateinit var ethRepository: EthereumClient
    private lateinit var transactionViewModel: SendTransactionViewModel


    /**
     * Timer ticks run on the Timer thread and are posted through this Handler, which binds to the
     * Looper of the thread that constructs the presenter.
     */
    private val handler = Handler()
    /**
     * Set in onSuccess; checkTransactionStatus returns early while it is empty, so ticks before
     * creation do nothing.
     */
    private var txId = ""

    /**
     * Returns its argument unchanged, so the message reaches submitTransaction as it is.
     */
    private fun normalizeString(string: String?): String? = string
    private fun checkTransactionStatus() {
        AppLogger.debug("getTransactionStatus: ${txId}")

        if (txId.isEmpty()) return

        // Runs one status query per call. Errors go to EthStatusErrorLogger, and the empty
        // subscribe handlers stop RxJava from treating them as unhandled.
        ethRepository.getTransactionHash(txId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(EthStatusErrorLogger)
            .doOnSuccess(object : Consumer<String> {
                override fun accept(status: String) {
                    // Status "0x2" keeps the timer polling; any other status finishes through
                    // onTransactionComplete.
                    if (status != "0x2") onTransactionComplete(txId, status)
                }
            })
            .doOnSubscribe(object : Consumer<Disposable> {
                override fun accept(disposable: Disposable) {
                    view.addDisposable(disposable)
                }
            })
            .subscribe({ }, { })
    }

    private object EthStatusErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.logException(t)
        }
    }

    fun onTransactionComplete(txId: String, status: String) {
        AppLogger.debug("XXXX: complete $txId")
        // "0x1" shows the hash and any other final status goes to showStatus; polling stops after
        // either.
        if (status == "0x1") view.showTxHash(txId)
        else view.showStatus(txId)

        timer?.cancel()
        timer?.purge()
    }

    override fun release() {
        timer?.cancel()
        timer?.purge()
    }

    override fun onSuccess(txId: String) {
        AppLogger.debug("XXXX: created $txId")
        this.txId = txId
        view.showMessage(txId)
        // Checks once immediately instead of waiting for the first timer tick; after showMessage,
        // so a receipt that is already there is not overwritten by the waiting state.
        checkTransactionStatus()
    }

    /**
     * This is where the model is read from the intent JSON and ethRepository is built, so init()
     * must come before retry() and before the timer that dispose() starts.
     */
    override fun init() {
        view.setLoading(true)
        //Get model
        val stringExtra = (view.getContext() as Activity).intent.getStringExtra(
            TransactionExecuteNavigator.launcher.getModelKey()
        )
        transactionViewModel = sendModels.fromJson(stringExtra)
        AppLogger.debug("TomoPresenter > ethRepository: ${transactionViewModel.token?.balance}")

        //set up TomoCoinRepository
        val signerBuilder = MessageSignerBuilder()
        signerBuilder.setContext(view.getContext())
        signerBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        ethRepository = signerBuilder.buildClient()
        view.onResult(transactionViewModel)
    }

    override fun onError(e: Exception) {
        AppLogger.debug("XXXX: error ${e.localizedMessage}")
        view.showError(e)
    }

    /**
     * The first status check comes 500 ms after the call, then one every 2000 ms, until
     * onTransactionComplete or release() cancels the timer.
     */
    override fun dispose() {
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        checkTransactionStatus()
                    }
                })
            }
        }
        timer!!.schedule(timerTask, 500, 2000)
    }

    /**
     * Sends only when the isEth flag of the launching intent is true. If the flag is false or
     * missing, it returns after setLoading(true) and nothing is sent.
     */
    override fun retry() {
        try {
            view.setLoading(true)
            val isEth = (view.getContext() as Activity).intent
                .getBooleanExtra(TransactionExecuteNavigator.launcher.getIsEthKey(), false)
            if (!isEth) return

            WalletSecretInteract().getPrivateKey(
                "", object : Repository.Callback<StringBuilder> {
                    override fun onSuccess(builder: StringBuilder?) {
                        val toAddress = transactionViewModel.toAddress
                        // Each wei value is parsed with BigInteger and must be a whole number; a
                        // fraction such as 1.5 throws NumberFormatException inside this callback.
                        val amount = transactionViewModel.amountWei
                        val gasPrice = transactionViewModel.gasPriceWei
                        val message = transactionViewModel.message
                        val gasLimit = transactionViewModel.gasLimitWei

                        AppLogger.debug("TomoPresenter > onSuccess: ${gasPrice} ${gasLimit}")
                        // An analytics event is logged only when the message is non-empty; if
                        // amplitude is null, nothing is logged.
                        if (message.length > 0) events.amplitude?.logEvent(events.txMsg)

                        // The result of submitTransaction comes back through this presenter's
                        // onSuccess or onError.
                        ethRepository.submitTransaction(
                            builder.toString(),
                            toAddress,
                            BigInteger(amount),
                            BigInteger(gasPrice),
                            BigInteger(gasLimit),
                            normalizeString(message),
                            this@TomoTransactionPresenter
                        )
                        // The key buffer is emptied after submitTransaction returns, so the key
                        // text does not stay in it.
                        if (builder != null) {
                            builder.clear()
                        }
                    }

                    // The failure is logged and shown on the view.
                    override fun onError(exception: Exception) {
                        AppLogger.debug("TomoPresenter > onFail: ${exception.localizedMessage}")
                        view.showError(exception)
                    }
                }
            )
        } catch (e: Exception) {
            // Exceptions thrown while starting the request are only logged at debug level, and the
            // view is not told of them.
            AppLogger.debug("TomoPresenter > executeTransaction: ${e.localizedMessage}")
        }
    }
}
