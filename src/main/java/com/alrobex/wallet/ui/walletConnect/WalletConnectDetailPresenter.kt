/*
 * Connects the wallet to a WalletConnect peer and answers its requests through a view. init builds
 * a WCSession from the URI in the launching intent, stores it in a file and registers this
 * presenter as its callback. onMethodCall stores each request's id, keeps any message or
 * transaction, and hands them to the view. The user's later choices call connect, rejectRequest,
 * setSignMethod (signing) or refreshBalance (sending). These methods load the private key, then
 * approve or reject the stored id through the session. init must run before any of them because
 * session is lateinit.
 */
package com.alrobex.wallet.ui.walletConnect

import com.squareup.moshi.Moshi
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import app.chain.service.MessageSignerBuilder
import app.chain.service.TransactionCallback
import app.eth.util.EthConverter
import app.eth.util.HexUtils
import app.eth.util.KeyValidator
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.interact.WalletSecretQuery
import app.navigation.WalletConnectDetailNavigator
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger
import com.zoidpay.zoidpaywallet.R
import java.io.File
import java.math.BigInteger
import okhttp3.OkHttpClient
import org.jetbrains.anko.doAsync
import org.walletconnect.Session
import org.walletconnect.Session.Callback
import org.walletconnect.Session.MethodCall
import org.walletconnect.Session.MethodCall.Custom
import org.walletconnect.Session.MethodCall.Response
import org.walletconnect.Session.MethodCall.SendTransaction
import org.walletconnect.Session.MethodCall.SessionRequest
import org.walletconnect.Session.MethodCall.SignMessage
import org.walletconnect.Session.Status
import org.walletconnect.impls.FileWCSessionStore
import org.walletconnect.impls.MoshiPayloadAdapter
import org.walletconnect.impls.OkHttpTransport
import org.walletconnect.impls.WCSession

class WalletConnectDetailPresenter(private var view: WalletConnectView) : WalletConnectPresenter, Callback {
    /**
     * Assigned only in init. Before a successful init, reading it throws
     * UninitializedPropertyAccessException; connect and closeConnection do not catch this.
     */
    private lateinit var session: WCSession
    /**
     * Read from the intent that started the view, so the view must be a BaseActivity or the cast
     * throws on first use.
     */
    private val wcUri by lazy {
        (view as BaseActivity).intent.getStringExtra(WalletConnectDetailNavigator.launcher.getDataKey())
    }
    /**
     * The lazy delegate generates a getter, which would clash on the JVM with the getWallet
     * override below; this renames it.
     */
    @get:JvmName("activeWallet")
    private val wallet by lazy {
        WalletInteract().getActiveWallet(false)
    }
    /**
     * Built with the same context and network as messageSigner. This client serves gas price,
     * balance and transaction submission.
     */
    private val tomoService by lazy {
        MessageSignerBuilder().apply {
            setContext(view.getContext())
            setNetwork(NetworkConfig.accessor.getProvider())
        }.buildClient()
    }
    /**
     * Used only by setSignMethod to produce message, hex-message and structured-data signatures.
     */
    private val messageSigner by lazy {
        MessageSignerBuilder().apply {
            setContext(view.getContext())
            setNetwork(NetworkConfig.accessor.getProvider())
        }.buildSigner()
    }
    private val signerProvider: WalletSecretQuery by lazy {
        WalletSecretInteract()
    }
    /**
     * One instance shared by the payload adapter, the session store and the transport built in
     * init.
     */
    private val moshi by lazy {
        Moshi.Builder().build()
    }
    private val httpClient by lazy {
        OkHttpClient.Builder().build()
    }
    private var lastRequestId: Long = 0
    /**
     * The last SendTransaction call, with gas fields filled in by onMethodCall. updateGasFees
     * edits it and refreshBalance submits it.
     */
    private var pendingTransaction: MethodCall.SendTransaction? = null
    /**
     * Set by SignMessage and by the custom sign calls. setSignMethod reads it, so calling that
     * before any sign request throws.
     */
    private lateinit var currentMessageToSign: String

    /**
     * Both outcomes answer the peer using the value of lastRequestId read when the task is
     * created, so that id must belong to this transaction at that time.
     */
    open inner class SendTransactionTask : TransactionCallback {
        private val requestId = lastRequestId

        /**
         * The submitted transaction id is the result sent back to the peer for the captured
         * request id.
         */
        override fun onSuccess(txId: String) {
            session.approveRequest(requestId, txId)
            view.showMessage("", R.string.wc_action_tx_success)
            view.onSessionConnected(session)
            view.setLoading(false)
        }

        override fun onError(throwable: Exception) {
            view.showMessage("", R.string.error_when_generating_transaction_info)
            // Rejects with code 0 and the exception text, or an empty string when the exception
            // has none.
            session.rejectRequest(requestId, 0L, throwable.localizedMessage ?: "")
            view.onSessionConnected(session)
            view.setLoading(false)
        }

    }
    override public fun getWallet(): TomoWallet? {
        return wallet
    }

    public fun getView(): WalletConnectView {
        return view
    }

    /**
     * Rejects whatever request came last, then resets the id to 0 so a stale id is not reused.
     */
    override public fun rejectRequest() {
        try {
            session.rejectRequest(lastRequestId, 0L, "WHAAT???")
            lastRequestId = 0L
            view.onSessionConnected(session)
        } catch (e: Throwable) {
            AppLogger.error("WalletConnectDetailPresenter > rejectCurrentRequest > 138: ${e.localizedMessage}")
        }
    }

    override public fun connect() {
        view.setLoading(true)
        // Approves the session with one account, the selected wallet address, and the provider's
        // chain id converted from bytes to Long. Loading is cleared when onStatus sees Approved.
        session.approve(listOf(WalletInteract().getSelectedWalletAddress()), chainId = NetworkConfig.accessor.getProvider().getChainIdBytes().toLong())
    }

    override public fun updateGasFees(gasPrice: BigInteger, gasLimit: BigInteger) {
        try {
            // apply edits the stored call in place. Both values become hex without a 0x prefix;
            // for example, 20000000000 gives "4a817c800". With no pending transaction the result
            // is null, and the !! below throws into the catch.
            pendingTransaction =
                    pendingTransaction?.apply {
                        this.gasPrice = gasPrice.toString(16)
                        this.gasLimit = gasLimit.toString(16)
                    }
            view.onSendTransaction(pendingTransaction!!, session)
        } catch (e: Throwable) {
            AppLogger.error("WalletConnectDetailPresenter > onFeeEdited > 193 > EXCEPTION: $e")
        }
    }

    override public fun closeConnection() {
        session.kill()
    }

    override public fun init() {
        try {
            AppLogger.debug("WalletConnectDetailPresenter > init > 32")
            // Throws when wcUri is null or malformed; the catch then only logs, and session stays
            // unassigned.
            val config = Session.Config.fromWCUri(wcUri)
            AppLogger.debug("WalletConnectDetailPresenter > init > 36")
            val payloadAdapter = MoshiPayloadAdapter(moshi)
            // createNewFile makes an empty file if none exists and does nothing if it does, so the
            // store always has a file to open.
            val sessionStorage = FileWCSessionStore(File(MainApplication.getInstance().filesDir, "walletConnectSessions_1.json").apply {
                createNewFile()
            }, moshi)
            val clientMeta = Session.PeerMeta(name = "EXAMPLE APP")
            val transportBuilder = OkHttpTransport.Builder(httpClient, moshi)
            session = WCSession(config, payloadAdapter, sessionStorage, transportBuilder, clientMeta)
            // Registered before init so status and method calls produced by init reach this
            // presenter.
            session.addCallback(this)
            session.init()
        } catch (e: Throwable) {
            AppLogger.error("WalletConnectDetailPresenter > init > 22: ${e.localizedMessage}")
        }
    }

    override public fun dispose() {
    }

    override public fun close() {
    }

    override public fun onMethodCall(call: MethodCall) {
        AppLogger.debug("WalletConnectDetailPresenter > onMethodCall > 59: $call")
        // Every incoming call overwrites this id. Signing and sending read it when they start and
        // answer that id. Responses and sign requests replace it too.
        lastRequestId = call.id()
        when (call) {
            is Response -> {
                // A Response is a reply to a call this side sent; its error message or its result
                // is just shown.
                if (call.error != null) {
                    val error = call.error
                    view.showMessage(error!!.message, 0)
                } else {
                    view.showMessage(call.result.toString(), 0)
                }
            }
            is SessionRequest -> {
                // The view decides; approving goes through connect and declining through
                // rejectRequest.
                view.onSessionRequest(call, session)
            }
            is SignMessage -> {
                currentMessageToSign = call.message
                view.onSignRequest(currentMessageToSign, session, SignMethod.PLAIN)
            }
            is SendTransaction -> {
                // Runs in the background because getGasPrice().blockingGet() waits on the network.
                doAsync {
                    view.setLoading(true)
                    // Same object as call, so the gas writes below change the call itself.
                    pendingTransaction = call
                    val gasPrice =
                        if (call.gasPrice.isNullOrEmpty()) tomoService.getGasPrice()
                            .blockingGet() else EthConverter.INSTANCE.hexToBigInteger(call.gasPrice)
                    // without a given limit: plain transfer or contract call
                    val gasLimit =
                        if (call.gasLimit.isNullOrEmpty()) when {
                            // A missing gas limit with no data gives 21000, stored as "5208"; with
                            // data it gives 500000, stored as "7a120".
                            call.data.isNullOrEmpty() -> BigInteger("21000")
                            else -> BigInteger("500000")
                        } else EthConverter.INSTANCE.hexToBigInteger(call.gasLimit)
                    pendingTransaction?.gasPrice = gasPrice.toString(16)
                    pendingTransaction?.gasLimit = gasLimit.toString(16)
                    // The view shows the filled-in transaction for confirmation or fee edits,
                    // which lead to updateGasFees or refreshBalance.
                    view.onSendTransaction(pendingTransaction!!, session)

                    view.setLoading(false)
                }
            }
            is Custom -> {
                // For personal_sign the message is the first parameter.
                if (call.method == "personal_sign") {
                    if (call.params == null) {
                        AppLogger.error("WalletConnectDetailPresenter > onMethodCall > 124: got personal_sign without parameters")
                    }
                    else {
                        // Concatenation turns any parameter type into text; a null element becomes
                        // "null".
                        val message = "" + call.params!!.first()
                        currentMessageToSign = message
                        view.onSignRequest(
                            message,
                            session,
                            SignMethod.PERSONAL
                        )
                    }
                }
                // eth_signTypedData takes the address first and the typed data second, so index 1
                // is the data. A list with fewer than two entries throws here.
                if (call.method == "eth_signTypedData") {
                    if (call.params == null) {
                        AppLogger.error("WalletConnectDetailPresenter > onMethodCall > 124: got personal_sign without parameters")
                    }
                    else {
                        val message = call.params!![1].toString()
                        currentMessageToSign = message
                        view.onSignRequest(
                            message,
                            session,
                            SignMethod.EIP712
                        )
                    }
                }
            }
        }
    }

    override public fun onStatus(status: Status) {
        AppLogger.debug("WalletConnectDetailPresenter > onStatus > 55: $status")
        when (status) {
            // The session is live, so loading stops and the view switches to its connected state.
            Status.Approved -> {
                view.setLoading(false)
                view.showMessage("", R.string.wc_connected)
                view.onSessionConnected(session)
                Unit
            }
            Status.Disconnected -> {
                // Shows loading rather than closing, while the session is disconnected.
                view.showLoading()
            }
            is Status.Error -> {
                // The error's message, or an empty one, is shown with resource id 0.
                view.setLoading(false)
                view.showMessage(status.throwable.localizedMessage ?: "", 0)
            }
            Status.Closed -> {

            }
        }
    }

    override public fun setSignMethod(type: SignMethod) {
        // Both values are captured now, because the key lookup is asynchronous and a new incoming
        // call could overwrite the fields before it returns.
        val message = currentMessageToSign
        val requestId = lastRequestId
        try {
            view.setLoading(true)
            // A missing wallet makes !! throw; the outer catch shows and logs that.
            signerProvider.getPrivateKey(wallet?.address!!, object :  Repository.Callback<StringBuilder>{
                override fun onError(exception: Exception) {
                    view.showMessage(exception.localizedMessage ?: "", 0)
                    AppLogger.error("WalletConnectDetailPresenter > onFail > 162: ${exception.localizedMessage}")
                    view.setLoading(false)
                }

                override fun onSuccess(data: StringBuilder?) {
                    try {
                        val result = when (type) {
                            // PERSONAL uses signHexMessage when the message starts with a hex
                            // prefix and signMessageBytes otherwise. EIP712 and PLAIN each map to
                            // one signer call.
                            SignMethod.PERSONAL -> if (HexUtils.INSTANCE.hasHexPrefix(message)) messageSigner.signHexMessage(data.toString(), message) else messageSigner.signMessageBytes(data.toString(), message)
                            SignMethod.EIP712 -> messageSigner.signStructuredMessage(data.toString(), message)
                            SignMethod.PLAIN -> messageSigner.signMessage(data.toString(), message)
                        }
                        AppLogger.debug("WalletConnectDetailPresenter > signCurrentMsg > 127: $result")
                        // third holds the signature sent to the peer. An empty one is only logged,
                        // and the request gets no answer here.
                        if (result.third.isNotEmpty()) {
                            session.approveRequest(requestId, result.third)
                            view.showMessage("", R.string.wc_action_msg_success)
                            view.onSessionConnected(session)
                        }
                        else AppLogger.error("WalletConnectDetailPresenter > signCurrentMsg > 130: NULL")

                        view.setLoading(false)
                    } catch (exception: Throwable) {
                        view.showMessage(exception.localizedMessage ?: "", 0)
                        AppLogger.error("WalletConnectDetailPresenter > onFail > 162: ${exception.localizedMessage}")
                        view.setLoading(false)
                    }
                }

            })
        } catch (e: Throwable) {
            view.showMessage(e.localizedMessage ?: "", 0)
            AppLogger.error("WalletConnectDetailPresenter > signCurrentMsg > 122: ${e.localizedMessage}")
        }
    }

    override public fun refreshBalance() {
        try {
            // The transaction, id and task are all captured before the background block. A call
            // arriving meanwhile therefore cannot change what is sent or which id is answered.
            val transaction = pendingTransaction
            val requestId = lastRequestId
            val task = SendTransactionTask()
            doAsync {
                try {
                    view.setLoading(true)
                    // Uses the transaction's target when it is a valid address, otherwise the
                    // wallet's own address.
                    val address = if (KeyValidator.INSTANCE.isValidAddress(transaction?.to)) transaction?.to!! else wallet!!.address
                    val amount = EthConverter.INSTANCE.hexToBigInteger(transaction?.value)
                    val balance = tomoService.getAccountBalance(wallet!!.address, null).blockingGet()
                    // Missing gas values are filled the same way as in onMethodCall.
                    val gasPrice = if (transaction?.gasPrice.isNullOrEmpty()) tomoService.getGasPrice()
                        .blockingGet() else EthConverter.INSTANCE.hexToBigInteger(transaction?.gasPrice)
                    val gasLimit =
                        if (transaction?.gasLimit.isNullOrEmpty()) when {
                            transaction?.data.isNullOrEmpty() -> BigInteger("21000")
                            else -> BigInteger("500000")
                        } else EthConverter.INSTANCE.hexToBigInteger(transaction?.gasLimit)
                    val txData = transaction?.data ?: ""
                    // Compares only the value to send. For example, a balance of 5 against a value
                    // of 7 rejects with "Insufficient balance" before the key is requested.
                    if (balance.compareTo(amount) < 0) {
                        AppLogger.error("WalletConnectDetailPresenter > signCurrentTransaction > 199: INSUFFICIENT BALANCE")
                        session.rejectRequest(requestId, 0L, "Insufficient balance")
                        view.showMessage("Insufficient balance", 0)
                        view.setLoading(false)
                    } else {
                        signerProvider.getPrivateKey(wallet?.address!!, object :  Repository.Callback<StringBuilder> {
                            override fun onError(exception: Exception) {
                                AppLogger.error("WalletConnectDetailPresenter > onFail > 162: ${exception.localizedMessage}")
                                view.showMessage("", R.string.error_when_generating_transaction_info)
                                view.setLoading(false)
                                session.rejectRequest(requestId, 0L, exception.localizedMessage ?: "")
                            }

                            override fun onSuccess(data: StringBuilder?) {
                                try {
                                    // The outcome arrives through task, whose request id was taken
                                    // from lastRequestId when refreshBalance was called.
                                    tomoService.submitTransaction(
                                        data.toString(),
                                        address,
                                        amount,
                                        gasPrice,
                                        gasLimit,
                                        txData,
                                        task
                                    )
                                } catch (exception: Throwable) {
                                    AppLogger.error("WalletConnectDetailPresenter > onFail > 162: ${exception.localizedMessage}")
                                    view.showMessage("", R.string.error_when_generating_transaction_info)
                                    view.setLoading(false)
                                    session.rejectRequest(requestId, 0L, exception.localizedMessage ?: "")
                                }
                            }

                        })
                    }
                } catch (e: Throwable) {
                    // Any throw in the background block, such as a null wallet or a failed network
                    // call, rejects the captured request.
                    AppLogger.error("WalletConnectDetailPresenter > signCurrentTransaction > 172: ${e.localizedMessage}")
                    view.showMessage("", R.string.error_when_generating_transaction_info)
                    view.setLoading(false)
                    session.rejectRequest(requestId, 0L, e.localizedMessage ?: "")
                }
            }
        } catch (e: Throwable) {
            // Only covers creating the task and scheduling the block; failures inside the block
            // are handled there.
            AppLogger.error("WalletConnectDetailPresenter > signCurrentTransaction > 162: ${e.localizedMessage}")
        }
    }
}
