package com.alrobex.wallet.ui.dAppBrowser

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.google.gson.Gson
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.ui.dAppBrowser.exchange.order.ExchangeOrderData
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.config.store.RealAppConfigRepository
import app.data.saved.SavedItem
import app.data.saved.SavedItemStore
import core.app.wallet.domain.NetworkConfig
import app.analytics.events.EventNames
import app.navigation.DAppBrowserRouter
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import core.chain.sdk.service.BrowserApi
import app.chain.service.EthereumClient
import core.chain.sdk.service.ServiceBuilder
import app.chain.service.TokenContract
import app.eth.util.EthConverter
import app.eth.util.HexUtils
import core.chain.sdk.util.RpcEndpoints
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import trust.core.entity.Message
import trust.core.entity.Transaction
import java.io.File
import java.math.BigDecimal
import java.math.BigInteger
import java.net.URL
import java.util.Calendar

class DAppBrowserPresenter2(
    val view: DAppBrowserView
):
    DAppBrowserContract {

    private val walletRepository: WalletInteract
    private val historyStore: SavedItemStore
    private val transactionDecoder: TokenContract

    private val whitelistedDomains = mutableListOf<String>()

    private var gasEstimator: EthereumClient? = null
    private var browserApi: BrowserApi? = null

    init {

        walletRepository = WalletInteract()
        historyStore =
            SavedItemStore(view.context)

        val builder = ServiceBuilder()
        val contract = builder.buildTokenContract()
        transactionDecoder = contract

    }

    override fun init()
    {

        val wrapper = getData()

        val networkId = if (wrapper.networkId != null) wrapper.networkId!!.toInt() else 88

        AppLogger.log("DAppBrowserPresenter > init > 198: "+wrapper)
        AppLogger.log("DAppBrowserPresenter > init > 198: "+networkId)

        view.onResult(Pair(walletRepository.getSelectedWalletAddress(), wrapper))

        val builder11 = ServiceBuilder()
        builder11.withContext(view.context)
        browserApi = builder11.buildBrowserApi()

        val builder1 = ServiceBuilder()
        builder1.withContext(view.context)
        builder1.withNetwork(NetworkConfig.networkFor(networkId))
        gasEstimator = builder1.buildGasEstimator()

        view.isSupportedApp(wrapper)

    }

    override fun isValidRequest(url: String, extra: String?, title: String?): Boolean {

        try {
            if (url == AppConstants.dappUrl) {
                return false
            }
            val items = SavedItem().apply {
                this.url = url
                thumbs =
                    url.replace("/", "-").replace(".", "-").replace("http:", "").replace("https:", "").plus(".jpg")
                this.title = title ?: ""
                dateAdded = Calendar.getInstance().timeInMillis
                addedBy = walletRepository.getSelectedWalletAddress()

            }

            historyStore.addToBookmarks(items)
            return true
        } catch (e: Exception) {
            AppLogger.logError("performHistory: " + e)
        }
        return false
    }

    override fun checkSignature(url: String, extra: String?, title: String?): Boolean {

        try {
            if (!isSupported(url)) {

                val items = SavedItem().apply {
                    this.url = url
                    thumbs =
                        url.replace("/", "-").replace(".", "-").replace("http:", "").replace("https:", "").plus(".jpg")
                    this.title = title ?: ""
                    dateAdded = Calendar.getInstance().timeInMillis
                    addedBy = walletRepository.getSelectedWalletAddress()
                    chainId = if(getData().networkId == null) 88 else (getData().networkId!!.toInt())
                    rpcUrl =
                        if(chainId == 60) (RpcEndpoints.RPC_URL_MAINNET_PROD ) else( RpcEndpoints.RPC_URL )

                }

                historyStore.addToHistory(items)

                return true
            } else {
                historyStore.removeBookmark(url)
                val cw =
                    ContextWrapper(view.context.applicationContext)
                val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
                val path = File(
                    directory,
                    url.replace("/", "-").replace(".", "-").replace("http:", "").replace("https:", "").plus(".jpg")
                )
                path.deleteOnExit()
                return false
            }

        } catch (e: Exception) {
            AppLogger.logError("performBookmark: " + e)
        }

        return false
    }

    override fun isSupported(url: String): Boolean {
        val items = SavedItem().apply {
            this.url = url
        }
        return historyStore.isBookmarked(items)
    }

    override fun setSiteApproved(domain: String, signed: Boolean) {

        val host = domain.extractHost()
        if (signed) {
            EventNames.amplitude?.logEvent(EventNames.txOnAutoConfirm)
            if (!whitelistedDomains.contains(host)) {
                whitelistedDomains.add(host)
            }
        } else {
            EventNames.amplitude?.logEvent(EventNames.txOffAutoConfirm)
            whitelistedDomains.remove(host)
        }
    }

    override fun getWallet(): TomoWallet {
        return walletRepository.getActiveWallet(true)!!
    }

    override fun getData(): ApplicationItem {

        val gson = Gson()
        val mOutput =
            gson.fromJson((view.context as Activity).intent.getStringExtra(DAppBrowserRouter.dataKey), ApplicationItem::class.java)

        return mOutput
    }

    override fun isTrusted(domain: String): Boolean {
        val host = domain.extractHost()

        return whitelistedDomains.contains(host)
    }

    override fun sendTransaction(domain: String, transaction: Transaction) {
        val data = transaction.payload
        if (data == null || data.isEmpty()) {
            // trusted sites skip confirmation for values up to the configured limit
            if (isTrusted(domain)) {
                val value = transaction.value ?: BigInteger.ZERO
                val limit = BigDecimal(AppConstants.cacheSize)
                val ethDecimal = EthConverter.weiToEthDecimal(value)
                if (ethDecimal <= limit) {
                    view.showSignedTransaction(transaction)
                } else {
                    view.showTransaction(transaction)
                }
            } else {
                view.showTransaction(transaction)
            }
        } else {
            when (transactionDecoder.findFunction(data)) {
                TokenContract.ContractFunction.TRANSFER -> {
                    val params = transactionDecoder.getHolders(data)
                    if (!isTrusted(domain)) {
                        view.showTransfer(transaction, params[0], BigInteger(params[1]))
                    } else {

                        view.showApprove(transaction, params[0], BigInteger(params[1]))
                    }
                }
                else -> {
                    if (isTrusted(domain)) {
                        val value = transaction.value ?: BigInteger.ZERO
                        val limit = BigDecimal(AppConstants.cacheSize)
                        val ethDecimal = EthConverter.weiToEthDecimal(value)
                        if (ethDecimal <= limit) {
                            view.showSignedTransaction(transaction)
                        } else {
                            view.showTransaction(transaction)
                        }
                    } else {
                        view.showTransaction(transaction)
                    }
                }
            }
        }
    }

    override fun signPersonalMessage(message: Message<String>, codeEthereum: Int) {

        val domain = message.url

        if (!isTrusted(domain)) {
            view.showMessageResult(message, codeEthereum)
        } else {
            view.showMessageError(message, codeEthereum)
        }

    }

    override fun signMessage(message: Message<String>, TypeTx: Int) {

        WalletSecretInteract().getKeys(
            callback = object :
                Repository.Callback<StringBuilder?> {
                override fun onSuccess(data: StringBuilder?) {

                    val domain = message.url

                    if (!isTrusted(domain)) {
                        return
                    }

                    try {

                        AppLogger.log("DAppBrowserPresenter > autoSignMessage: ${message.value} ${TypeTx}")

                        val orderData = ExchangeOrderData.parse(message.value)

                        AppLogger.log("DAppBrowserPresenter > autoSignMessage: $orderData")

                        val browserApi = this@DAppBrowserPresenter2.browserApi

                        val result = when (TypeTx) {
                            0 -> {

                                if (browserApi != null) {
                                    if (orderData == null) {
                                        if(HexUtils.hasHexPrefix(message.value)) {
                                            browserApi.signHexMessage(data.toString(), message.value)
                                        } else {

                                            browserApi.signTextMessage(data.toString(), message.value)
                                        }
                                    } else {
                                        browserApi.signHexMessage(data.toString(), orderData.hash)
                                    }
                                } else {
                                    null
                                }
                            }
                            1 -> {

                                if (browserApi != null) {
                                    browserApi.signTypedMessage(data.toString(), message.value)
                                } else {
                                    null
                                }
                            }
                            else -> null
                        }

                        if (result != null && result.third != null) {

                            val mProgress = JSONObject().apply {
                                put("type", "Auto")
                            }

                            EventNames.amplitude?.logEvent(EventNames.txCreate, mProgress)

                            view.showMessage(message, result.third)
                        } else {

                            view.showPersonalMessage(message, "")

                        }
                    } catch (e: Exception) {
                        view.showPersonalMessage(message, e.localizedMessage)
                        AppLogger.logError("autoSignMessage: ${e.localizedMessage}")
                    }

                    data?.clear()
                }

                override fun onError(e: Exception) {
                }
            })
    }

    fun autoSignTransaction(domain: String, transaction: Transaction, estimatedGasLimit: BigInteger) {
        if (!isTrusted(domain)) {
            return
        }
        try {
            val gasPrice = transaction.gasPrice
                ?: BigInteger((RealAppConfigRepository().readSingle() as AppConfiguration?)?.defaultGasPrice)
            val currentGasLimit = BigInteger.valueOf(transaction.gasLimit)
            val limit = if (currentGasLimit > estimatedGasLimit) currentGasLimit else estimatedGasLimit
            AppLogger.log("autoSignTransaction: $domain")
            AppLogger.log("autoSignTransaction: $estimatedGasLimit")
            AppLogger.log("autoSignTransaction: ${transaction.gasLimit}")
            WalletSecretInteract().getKeys(
                callback = object :
                    Repository.Callback<StringBuilder?> {
                    override fun onSuccess(data: StringBuilder?) {
                        val result = gasEstimator?.signTransaction(
                            data.toString(),
                            transaction.recipient.toString(),
                            transaction.value ?: BigInteger.ZERO,
                            gasPrice,
                            limit,
                            transaction.payload
                        )

                        if (result?.first == 1) {
                            val mProgress = JSONObject().apply {
                                put("type", "Auto")
                            }
                            EventNames.amplitude?.logEvent(EventNames.txCreate, mProgress)

                            view.showTransactionResult(transaction, result.second)
                        } else {

                            view.showTransactionHash(transaction, result?.second)
                        }

                        // wipe the key data
                        data?.clear()
                    }

                    override fun onError(e: Exception) {
                    }
                })
        } catch (e: Exception) {
            view.showTransactionHash(transaction, e.localizedMessage)
            AppLogger.logError("autoSignTransaction: ${e.localizedMessage}")
        }
    }

    override fun signTransaction(domain: String, transaction: Transaction) {


        AppLogger.log("estimateGas call: ")
        gasEstimator!!.estimateGas(
            walletRepository.getActiveWallet(true)?.address!!,
            transaction.recipient?.toString() ?: "",
            transaction.value ?: BigInteger.ZERO,
            transaction.gasPrice ?: BigInteger.ZERO,
            BigInteger.valueOf(transaction.gasLimit),
            transaction.payload ?: ""
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(EstimateStartConsumer)
            .doOnSuccess {
                AppLogger.log("estimateGas success: $it")
                autoSignTransaction(domain, transaction, it) }
            .onErrorReturn(EstimateErrorMapper)
            .doOnError(EstimateErrorLogger)
            .subscribe()
    }

    // falls back to the raw string when it cannot be parsed as a URL
    private fun String.extractHost(): String {
        return try {
            URL(this).host
        } catch (e: NullPointerException) {
            ""
        } catch (ex: Exception) {
            this
        }

    }

    private object EstimateStartConsumer : Consumer<Disposable> {

        override fun accept(t: Disposable) {
            AppLogger.log("estimateGas start: ")
        }
    }

    private object EstimateErrorMapper : Function<Throwable, BigInteger> {

        override fun apply(it: Throwable): BigInteger {
            AppLogger.logError("estimateGas error: ", it)
            return AppConstants.highGasLimit.toBigInteger()
        }
    }

    private object EstimateErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            AppLogger.log("estimateGas error: ${t.localizedMessage}")
        }
    }
}
