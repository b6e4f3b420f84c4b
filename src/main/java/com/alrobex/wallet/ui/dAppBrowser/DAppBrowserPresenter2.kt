/*
 * Presents a dApp browser screen: it records visited pages in history, toggles bookmarks, keeps an
 * in-memory list of auto-approved hosts, and routes transaction and message requests from pages to
 * the view. The constructor builds the wallet access, saved-item store and token decoder. init()
 * must run next, to read the launch item from the Activity intent and build the signer and network
 * client that signing and gas estimation depend on. A transaction request passes through
 * sendTransaction to choose a view; signTransaction estimates gas off the main thread, then
 * autoSignTransaction signs with a private key delivered by callback.
 */
package com.alrobex.wallet.ui.dAppBrowser

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.google.gson.Gson
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.ui.dAppBrowser.tomox.TomoXOrderData
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.config.store.RealAppConfigRepository
import app.data.saved.SavedItem
import app.data.saved.SavedItemStore
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.navigation.DAppBrowserRouter
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.chain.service.MessageSigner
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.chain.service.TokenContract
import app.eth.util.EthConverter
import app.eth.util.HexUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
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

/**
 * Implements DAppBrowserPresenter for one view; all state below lives only as long as this
 * instance.
 */
class DAppBrowserPresenter2(
    val view: DAppBrowserView
):
    DAppBrowserPresenter {

    private val walletRepository: WalletInteract
    private val historyStore: SavedItemStore
    private val transactionDecoder: TokenContract

    /**
     * Hosts the user has switched to auto-confirm. Entries are hostnames from extractHost, so
     * different paths and schemes of one site share an entry. The list is kept only in memory, so
     * a new presenter starts empty.
     */
    private val whitelistedDomains = mutableListOf<String>()

    /**
     * Both stay null until init() builds them; signTransaction dereferences gasEstimator with !!,
     * so it must not be called before init().
     */
    private var gasEstimator: EthereumClient? = null
    private var browserApi: MessageSigner? = null

    /**
     * Holds gas-estimation subscriptions so dispose() can cancel any still in flight.
     */
    private val estimateDisposables = CompositeDisposable()

    init {

        walletRepository = WalletInteract()
        historyStore =
            SavedItemStore(view.context)

        // This builder gets no context or network, unlike those in init(), since only the token
        // decoder is taken from it.
        val builder = MessageSignerBuilder()
        val contract = builder.buildTokenService()
        transactionDecoder = contract

    }

    override fun init()
    {

        val wrapper = getData()

        // A missing networkId falls back to 88; checkSignature repeats the same default, so change
        // both together.
        val networkId = if (wrapper.networkId != null) wrapper.networkId!!.toInt() else 88

        AppLogger.log("DAppBrowserPresenter > init > 198: "+wrapper)
        AppLogger.log("DAppBrowserPresenter > init > 198: "+networkId)

        // Hands the view the selected wallet address together with the parsed launch item, before
        // either client exists.
        view.onResult(Pair(walletRepository.getSelectedWalletAddress(), wrapper))

        val builder11 = MessageSignerBuilder()
        builder11.setContext(view.context)
        // The signer is built without a network, while the client below is bound to the provider
        // for networkId, so gas estimation and transaction signing target that chain.
        browserApi = builder11.buildSigner()

        val builder1 = MessageSignerBuilder()
        builder1.setContext(view.context)
        builder1.setNetwork(NetworkConfig.accessor.getProviderForNetworkId(networkId))
        gasEstimator = builder1.buildClient()

        view.isSupportedApp(wrapper)

    }

    override fun isValidRequest(url: String, extra: String?, title: String?): Boolean {

        try {
            // The app's own dApp page is never recorded and reports false.
            if (url == AppConstants.INSTANCE.dappUrl) {
                return false
            }
            val items = SavedItem().apply {
                this.url = url
                thumbs =
                    url.replace("/", "-").replace(".", "-").replace("http:", "").replace("https:", "").plus(".jpg")
                this.title = title ?: ""
                dateAdded = Calendar.getInstance().timeInMillis
                // Each entry is tagged with the currently selected wallet address.
                setAddedBy(walletRepository.getSelectedWalletAddress())

            }

            // Returns true only when the entry was stored; any exception is logged and yields
            // false.
            historyStore.addToHistory(items)
            return true
        } catch (e: Exception) {
            AppLogger.logError("performHistory: " + e)
        }
        return false
    }

    /**
     * Toggles the bookmark for url: returns true when it was added, and false when it was removed
     * or an exception was logged.
     */
    override fun checkSignature(url: String, extra: String?, title: String?): Boolean {

        try {
            if (!isSupported(url)) {

                val items = SavedItem().apply {
                    this.url = url
                    thumbs =
                        url.replace("/", "-").replace(".", "-").replace("http:", "").replace("https:", "").plus(".jpg")
                    this.title = title ?: ""
                    dateAdded = Calendar.getInstance().timeInMillis
                    setAddedBy(walletRepository.getSelectedWalletAddress())
                    // getData() re-parses the intent on each read. Chain id 60 selects mainnetUrl,
                    // and any other id, including the default 88, selects tomoRpcUrl.
                    chainId = if(getData().networkId == null) 88 else (getData().networkId!!.toInt())
                    setRpcUrl(
                        if(chainId == 60) (app.eth.util.NetworkConfig.INSTANCE.mainnetUrl ) else( app.eth.util.NetworkConfig.INSTANCE.tomoRpcUrl ))

                }

                historyStore.addToBookmarks(items)

                return true
            } else {
                historyStore.removeBookmark(url)
                val cw =
                    ContextWrapper(view.context.applicationContext)
                // The thumbnail path rebuilds the same name as thumbs, inside the app-private
                // imageDir directory.
                val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
                val path = File(
                    directory,
                    url.replace("/", "-").replace(".", "-").replace("http:", "").replace("https:", "").plus(".jpg")
                )
                // deleteOnExit only schedules deletion for when the JVM exits; the file stays on
                // disk until then.
                path.deleteOnExit()
                return false
            }

        } catch (e: Exception) {
            AppLogger.logError("performBookmark: " + e)
        }

        return false
    }

    /**
     * Bookmark status is looked up with a probe item that carries only the url; its other fields
     * keep their defaults.
     */
    override fun isSupported(url: String): Boolean {
        val items = SavedItem().apply {
            this.url = url
        }
        return historyStore.isBookmarked(items)
    }

    override fun setSiteApproved(domain: String, signed: Boolean) {

        val host = domain.extractHost()
        if (signed) {
            // Enabling logs the auto-confirm event and adds the host at most once; disabling logs
            // the off event and removes it.
            with(EventNames.Companion) { amplitude?.logEvent(txOnAutoConfirm) }
            if (!whitelistedDomains.contains(host)) {
                whitelistedDomains.add(host)
            }
        } else {
            with(EventNames.Companion) { amplitude?.logEvent(txOffAutoConfirm) }
            whitelistedDomains.remove(host)
        }
    }

    override fun getWallet(): TomoWallet {
        // The !! throws if no active wallet is returned.
        return walletRepository.getActiveWallet(true)!!
    }

    override fun getData(): ApplicationItem {

        val gson = Gson()
        // Parses the JSON extra of the hosting Activity on every call; view.context must be an
        // Activity or the cast throws.
        val mOutput =
            gson.fromJson((view.context as Activity).intent.getStringExtra(DAppBrowserRouter.getDataKey()), ApplicationItem::class.java)

        return mOutput
    }

    override fun isTrusted(domain: String): Boolean {
        val host = domain.extractHost()

        return whitelistedDomains.contains(host)
    }

    override fun sendTransaction(domain: String, transaction: Transaction) {
        val data = transaction.payload
        // A null or empty payload is a plain value transfer, so no contract decoding is tried.
        if (data == null || data.isEmpty()) {
            // trusted sites skip confirmation for values up to the configured limit
            if (isTrusted(domain)) {
                val value = transaction.value ?: BigInteger.ZERO
                // The limit comes from AppConstants cacheSize and is compared in ether. For
                // example, a value converted to 0.5 against a limit of 1 passes, so the
                // already-signed view is shown; anything above the limit falls back to the
                // confirmation view.
                val limit = BigDecimal(AppConstants.INSTANCE.cacheSize)
                val ethDecimal = EthConverter.INSTANCE.weiToEthDecimal(value)
                if (ethDecimal <= limit) {
                    view.showSignedTransaction(transaction)
                } else {
                    view.showTransaction(transaction)
                }
            } else {
                view.showTransaction(transaction)
            }
        } else {
            // A payload with data is matched against known token functions by the decoder.
            when (transactionDecoder.findFunction(data)) {
                TokenContract.ContractFunction.TRANSFER -> {
                    // params[0] is passed through unchanged, and params[1] is parsed as a base-10
                    // BigInteger; an unparsable amount throws NumberFormatException out of this
                    // method.
                    val params = transactionDecoder.getHolders(data)
                    // Untrusted hosts get the transfer view; trusted ones get the approve view.
                    if (!isTrusted(domain)) {
                        view.showTransfer(transaction, params[0], BigInteger(params[1]))
                    } else {

                        view.showApprove(transaction, params[0], BigInteger(params[1]))
                    }
                }
                else -> {
                    // Other contract calls follow the same value-limit rule as plain transfers.
                    if (isTrusted(domain)) {
                        val value = transaction.value ?: BigInteger.ZERO
                        val limit = BigDecimal(AppConstants.INSTANCE.cacheSize)
                        val ethDecimal = EthConverter.INSTANCE.weiToEthDecimal(value)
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

        // Untrusted hosts go to showMessageResult and trusted ones to showMessageError; no signing
        // happens here.
        if (!isTrusted(domain)) {
            view.showMessageResult(message, codeEthereum)
        } else {
            view.showMessageError(message, codeEthereum)
        }

    }

    override fun signMessage(message: Message<String>, TypeTx: Int) {

        // The private key arrives in a StringBuilder through the callback, and all signing happens
        // inside onSuccess.
        WalletSecretInteract().getPrivateKey("",
            object :
                Repository.Callback<StringBuilder> {
                override fun onSuccess(data: StringBuilder?) {

                    val domain = message.url

                    // Untrusted hosts return here without any view call.
                    if (!isTrusted(domain)) {
                        return
                    }

                    try {

                        AppLogger.log("DAppBrowserPresenter > autoSignMessage: ${message.value} ${TypeTx}")

                        // When the value parses as order data, TypeTx 0 signs the order hash
                        // instead of the raw message.
                        val orderData = TomoXOrderData.Companion.parseData(message.value)

                        AppLogger.log("DAppBrowserPresenter > autoSignMessage: $orderData")

                        val browserApi = this@DAppBrowserPresenter2.browserApi

                        // TypeTx selects the scheme: 0 tries order data and then falls back to
                        // text, 1 signs text, 2 signs structured data, and any other value yields
                        // null. For text, a hex-prefixed value is signed as hex and anything else
                        // as bytes.
                        val result = when (TypeTx) {
                            0 -> {

                                if (browserApi != null) {
                                    if (orderData == null) {
                                        if(HexUtils.INSTANCE.hasHexPrefix(message.value)) {
                                            browserApi.signHexMessage(data.toString(), message.value)
                                        } else {

                                            browserApi.signMessageBytes(data.toString(), message.value)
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
                                    if (HexUtils.INSTANCE.hasHexPrefix(message.value)) {
                                        browserApi.signHexMessage(data.toString(), message.value)
                                    } else {
                                        browserApi.signMessageBytes(data.toString(), message.value)
                                    }
                                } else {
                                    null
                                }
                            }
                            2 -> browserApi?.signStructuredMessage(data.toString(), message.value)
                            else -> null
                        }

                        // The signature is taken from the third element of the returned triple; a
                        // null result or a missing signature reports an empty string through
                        // showPersonalMessage.
                        if (result != null && result.third != null) {

                            val mProgress = JSONObject().apply {
                                put("type", "Auto")
                            }

                            with(EventNames.Companion) { amplitude?.logEvent(txCreate, mProgress) }

                            view.showMessage(message, result.third)
                        } else {

                            view.showPersonalMessage(message, "")

                        }
                    } catch (e: Exception) {
                        // Any exception during parsing or signing is passed to the view as its
                        // message.
                        view.showPersonalMessage(message, e.localizedMessage)
                        AppLogger.logError("autoSignMessage: ${e.localizedMessage}")
                    }

                    // Clears the key buffer once signing has finished or failed.
                    data?.clear()
                }

                override fun onError(e: Exception) {
                    view.showPersonalMessage(message, e.localizedMessage ?: "")
                }
            })
    }

    /**
     * Signs and sends a transaction for a trusted host once gas has been estimated; untrusted
     * hosts are ignored without notifying the view.
     */
    fun autoSignTransaction(domain: String, transaction: Transaction, estimatedGasLimit: BigInteger) {
        if (!isTrusted(domain)) {
            return
        }
        try {
            val gasPrice = transaction.gasPrice
                ?: BigInteger((RealAppConfigRepository(null).readSingle(null, null) as AppConfiguration?)?.defaultGasPrice)
            val currentGasLimit = BigInteger.valueOf(transaction.gasLimit)
            // Uses the larger of the requested and estimated gas limits: 21000 requested and 50000
            // estimated gives 50000.
            val limit = if (currentGasLimit > estimatedGasLimit) currentGasLimit else estimatedGasLimit
            AppLogger.log("autoSignTransaction: $domain")
            AppLogger.log("autoSignTransaction: $estimatedGasLimit")
            AppLogger.log("autoSignTransaction: ${transaction.gasLimit}")
            WalletSecretInteract().getPrivateKey("",
                object :
                    Repository.Callback<StringBuilder> {
                    override fun onSuccess(data: StringBuilder?) {
                        // gasEstimator is the network-bound client from init(); if it is null,
                        // result is null and the else branch reports a null value.
                        val result = gasEstimator?.signTransaction(
                            data.toString(),
                            transaction.recipient.toString(),
                            transaction.value ?: BigInteger.ZERO,
                            gasPrice,
                            limit,
                            transaction.payload,
                            true
                        )

                        // A first element of 1 counts as success and its second element goes to
                        // showTransactionResult; any other outcome sends the second element to
                        // showTransactionHash.
                        if (result?.first == 1) {
                            val mProgress = JSONObject().apply {
                                put("type", "Auto")
                            }
                            with(EventNames.Companion) { amplitude?.logEvent(txCreate, mProgress) }

                            view.showTransactionResult(transaction, result.second)
                        } else {

                            view.showTransactionHash(transaction, result?.second)
                        }

                        // wipe the key data
                        data?.clear()
                    }

                    override fun onError(e: Exception) {
                        view.showTransactionHash(transaction, e.localizedMessage)
                    }
                })
        } catch (e: Exception) {
            view.showTransactionHash(transaction, e.localizedMessage)
            AppLogger.logError("autoSignTransaction: ${e.localizedMessage}")
        }
    }

    /**
     * Estimates gas on the IO scheduler, then continues on the main thread into
     * autoSignTransaction.
     */
    override fun signTransaction(domain: String, transaction: Transaction) {


        AppLogger.log("estimateGas call: ")
        // Both !! calls throw at once if init() has not run or there is no active wallet; missing
        // transaction fields become zero or empty strings.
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
            .onErrorReturn(EstimateErrorMapper)
            .doOnSuccess {
                // Because onErrorReturn substitutes highGasLimit on failure, this step also runs
                // after a failed estimate, and the error logger below only sees exceptions thrown
                // here.
                AppLogger.log("estimateGas success: $it")
                autoSignTransaction(domain, transaction, it) }
            .doOnError(EstimateErrorLogger)
            .subscribe()
            .let { estimateDisposables.add(it) }
    }

    override fun close() {
    }

    override fun dispose() {
        // Cancels pending estimates so none reaches autoSignTransaction after the screen goes
        // away; clear() leaves the container usable for later calls.
        estimateDisposables.clear()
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

    /**
     * Logs the start of an estimate; it is stateless, so one instance serves every subscription.
     */
    private object EstimateStartConsumer : Consumer<Disposable> {

        override fun accept(t: Disposable) {
            AppLogger.log("estimateGas start: ")
        }
    }

    /**
     * Turns any estimation error into AppConstants highGasLimit, so signing still proceeds with
     * that limit.
     */
    private object EstimateErrorMapper : Function<Throwable, BigInteger> {

        override fun apply(it: Throwable): BigInteger {
            AppLogger.logError("estimateGas error: $it")
            return AppConstants.INSTANCE.highGasLimit.toBigInteger()
        }
    }

    /**
     * Logs errors that reach the chain after onErrorReturn.
     */
    private object EstimateErrorLogger : Consumer<Throwable> {

        override fun accept(t: Throwable) {
            AppLogger.log("estimateGas error: ${t.localizedMessage}")
        }
    }
}
