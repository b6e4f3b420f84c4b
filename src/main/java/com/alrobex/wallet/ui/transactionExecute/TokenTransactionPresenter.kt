/*
 * Sends a token transfer for the send screen and polls the network until the transaction is final.
 * init() reads a SendTransactionViewModel from the JSON extra of the launching Activity and passes
 * it to the view. retry() registers the token on a lazily built TokenService, then takes the TRC21
 * or TRC20 path. Both paths fetch the private key through WalletSecretInteract and hand the
 * transfer to the service, with this presenter as its TransactionCallback. onSuccess stores the
 * transaction id and checks it once. dispose() starts a Timer that repeats the status check until
 * a final status arrives or release() stops it.
 */
package com.alrobex.wallet.ui.transactionExecute

import android.app.Activity
import android.os.Handler
import app.eth.util.UnitConverter
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.chain.service.TokenService
import app.chain.service.TransactionCallback
import app.network.NetworkConfig
import app.wallet.interact.WalletSecretInteract
import app.candidate.detail.SendTransactionViewModel
import app.navigation.TransactionExecuteNavigator
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import com.weldazo.w3jl.entity.W3JLTokenInfo
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Timer
import java.util.TimerTask

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val sendModels: SendTransactionViewModel.Companion = SendTransactionViewModel.Companion

/**
 * Sending token (TRC20 and TRC21)
 *
 */

class TokenTransactionPresenter(val view: TransactionExecuteView) :
    TransactionExecutePresenter,
    TransactionCallback {

    init {
        TomoBlackApi()
    }

    /**
     * Built on first use, which is retry() calling initTokenInfo. The context and network provider
     * are read at that moment, so a later provider change does not reach this instance.
     */
    private val tomoRepository: TokenService by lazy {
        val signerBuilder = MessageSignerBuilder()
        signerBuilder.setContext(view.getContext())
        signerBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        signerBuilder.buildTokenService()
    }
    /**
     * Built on first use by checkTransactionStatus, which happens only after txId is set; it is
     * used only to read transaction status, while transfers go through tomoRepository.
     */
    private val ethRepository: EthereumClient by lazy {
        val signerBuilder = MessageSignerBuilder()
        signerBuilder.setContext(view.getContext())
        signerBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        signerBuilder.buildClient()
    }
    /**
     * Assigned in init(); retry() before init() throws here and ends in retry's catch, which logs
     * it and shows the error.
     */
    private lateinit var transactionViewModel: SendTransactionViewModel
    /**
     * Created by dispose() and cancelled in onTransactionComplete or release(); a cancelled Timer
     * cannot be rescheduled, so each dispose() call makes a new one.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null


    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the presenter. Timer
     * ticks run on the Timer's own thread and are posted here, so status checks start from that
     * Looper.
     */
    private val handler = Handler()
    /**
     * Empty until onSuccess stores the id returned by the service; checkTransactionStatus returns
     * early while it is empty, so timer ticks before then do nothing.
     */
    private var txId = ""

    /**
     * TRC20, send as normal token
     */
    private fun executeTrc20Transaction() {
        // Exceptions thrown synchronously by the key request land in the catch below; results of
        // the transfer itself arrive through this presenter's TransactionCallback methods.
        try {
            view.setLoading(true)
            WalletSecretInteract().getPrivateKey(
                "", object : Repository.Callback<StringBuilder> {
                    override fun onSuccess(builder: StringBuilder?) {
                        val toAddress = transactionViewModel.toAddress
                        // The wei values go through BigDecimal and then toBigInteger, which drops
                        // any fraction, so 1500.75 becomes 1500.
                        val amount = BigDecimal(transactionViewModel.amountWei)
                        val gasPrice = BigDecimal(transactionViewModel.gasPriceWei)
                        val gasLimit = BigInteger(transactionViewModel.gasLimitWei)

                        AppLogger.debug("TokenPresenter > executeTRC20Transaction: ${amount} ${gasPrice} ${gasLimit}")

                        val tokenService = tomoRepository
                        val token = transactionViewModel.token!!
                        val contractAddress = token.tokenAddress!!
                        val walletAddress = AppPreferences.instance.getActiveWallet()
                        val privateKey = builder.toString()
                        val amountInteger = amount.toBigInteger()
                        val gasPriceInteger = gasPrice.toBigInteger()
                        // The TRC20 path passes the contract address and the gas price and limit
                        // from the model; the outcome comes back asynchronously through onSuccess
                        // or onError of this class.
                        tokenService.transferTokenContract(
                            contractAddress,
                            walletAddress,
                            toAddress,
                            privateKey,
                            amountInteger,
                            gasPriceInteger,
                            gasLimit,
                            this@TokenTransactionPresenter
                        )
                        // The key buffer is emptied once the transfer call has returned, so the
                        // key text does not stay in it.
                        if (builder != null) {
                            builder.clear()
                        }
                    }

                    override fun onError(exception: Exception) {
                        view.showError(exception)
                    }
                }
            )
        } catch (e: Exception) {
            AppLogger.error("TokenPresenter > executeTRC20Transaction: ${e.localizedMessage}")
            view.showError(e)
        }
    }

    /**
     * TRC21 transfer
     */
    private fun executeTrc21Transaction() {
        // The TRC21 path goes straight to getTrc21TransactionFee, which both fetches the key and
        // sends the transfer.
        getTrc21TransactionFee()
    }

    /**
     * TRC21, send with a fixed gas price and gas limit
     */
    private fun getTrc21TransactionFee() {
        try {
            view.setLoading(true)
            WalletSecretInteract().getPrivateKey(
                "", object : Repository.Callback<StringBuilder> {
                    override fun onSuccess(builder: StringBuilder?) {
                        val toAddress = transactionViewModel.toAddress
                        val amount = BigDecimal(transactionViewModel.amountWei)
                        // The TRC21 path ignores the gasPriceWei and gasLimitWei of the model and
                        // uses a fixed price of 0.25 GWEI and a gas limit of 500000.
                        val gasPrice = UnitConverter.INSTANCE.toWei("0.25", UnitConverter.Unit.GWEI)
                        val gasLimit = BigDecimal("500000").toBigInteger()

                        val tokenService = tomoRepository
                        val walletAddress = AppPreferences.instance.getActiveWallet()
                        val privateKey = builder.toString()
                        val amountInteger = amount.toBigInteger()
                        val gasPriceInteger = gasPrice.toBigInteger()
                        // Unlike the TRC20 call, no contract address is passed here; retry() has
                        // already called initTokenInfo on this same tomoRepository instance.
                        tokenService.transferToken(
                            walletAddress,
                            toAddress,
                            privateKey,
                            amountInteger,
                            gasPriceInteger,
                            gasLimit,
                            this@TokenTransactionPresenter
                        )
                        if (builder != null) {
                            builder.clear()
                        }
                    }

                    override fun onError(exception: Exception) {
                        view.showError(exception)
                    }
                }
            )
        } catch (e: Throwable) {
            AppLogger.error("TokenPresenter > getTRC21TransactionFee: ${e.localizedMessage}")
            view.showError(e as Exception)
        }
    }

    private fun checkTransactionStatus() {
        AppLogger.debug("getTransactionStatus: $txId")

        if (txId.isEmpty()) return

        // Runs a single status query. The subscription is handed to the view, and errors are
        // logged by StatusErrorLogger. Both subscribe handlers are empty; the empty error handler
        // stops RxJava from treating the error as unhandled.
        ethRepository.getTransactionHash(txId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError(StatusErrorLogger)
            .doOnSuccess(object : Consumer<String> {
                override fun accept(status: String) {
                    // Any status other than "0x2" counts as final and ends polling; "0x2" leaves
                    // the timer running for the next check.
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

    private object StatusErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLogger.logException(t)
        }
    }

    fun onTransactionComplete(txId: String, status: String) {
        AppLogger.debug("XXXX: complete $txId")
        // Only "0x1" shows the hash; every other final status, such as "0x0", goes to showStatus.
        if (status == "0x1") view.showTxHash(txId)
        else view.showStatus(txId)


        // Cancelling the timer ends polling, and purge removes the cancelled task from its queue.
        timer?.cancel()
        timer?.purge()
    }

    /**
     * Stops polling when the screen is released; it does nothing if dispose() never created a
     * timer.
     */
    override fun release() {
        timer?.cancel()
        timer?.purge()
    }

    /**
     * The token service calls this once the transaction is created. The stored id is what every
     * later timer tick checks.
     */
    override fun onSuccess(txId: String) {
        AppLogger.debug("XXXX: created $txId")
        this.txId = txId
        view.showMessage(txId)
        // Checks once right away instead of waiting for the next timer tick; after showMessage,
        // so a receipt that is already there is not overwritten by the waiting state.
        checkTransactionStatus()

    }

    /**
     * Must run before retry(), because it fills transactionViewModel, which both send paths read.
     */
    override fun init() {
        view.setLoading(true)

        //Get model
        val intent = (view.getContext() as Activity).getIntent()
        val stringExtra = intent.getStringExtra(TransactionExecuteNavigator.launcher.getModelKey())
        transactionViewModel = sendModels.fromJson(stringExtra)
        val isEth = (view.getContext() as Activity).intent
            .getBooleanExtra(TransactionExecuteNavigator.launcher.getIsEthKey(), false)


        view.onResult(transactionViewModel)
    }

    override fun onError(e: Exception) {
        AppLogger.debug("presenter: onTransactionError $e")
        view.showError(e)
    }

    /**
     * Starts polling. The first tick comes 500 ms after the call and then every 2000 ms, so at 0.5
     * s, 2.5 s and 4.5 s, until onTransactionComplete or release() cancels the timer.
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

    override fun retry() {
        try {
            // Any null token field throws here; the catch below logs and shows it, and nothing is sent.
            val token = transactionViewModel.token!!
            val info = W3JLTokenInfo()
            info.setAddress(token.tokenAddress!!)
            info.setName(token.name!!)
            info.setSymbol(token.symbol!!)
            info.setDecimals(token.decimals!!)

            AppLogger.debug("TokenPresenter > executeTransaction: $info")

            // The token is registered before either path runs, and both paths use this same
            // tomoRepository.
            tomoRepository.initTokenInfo(info)

            // Only a type of exactly "TRC21" takes the fixed-gas path; any other type, including
            // null, is sent as TRC20.
            if (transactionViewModel.token?.type == "TRC21") executeTrc21Transaction()
            else executeTrc20Transaction()
        } catch (e: Throwable) {
            AppLogger.error("TokenPresenter > executeTransaction: ${e.localizedMessage}")
            // A Throwable that is not an Exception is wrapped, so the view always receives an
            // Exception.
            view.showError(e as? Exception ?: Exception(e))
        }
    }
}
