/*
 * Turns intent extras, deep links and scanned QR payloads into actions on a send-token view.
 * hideProgress reads an "address" extra and, when it differs from the active wallet, asks the user
 * to switch accounts before calling init; otherwise it calls init directly. init picks a route
 * from an int extra: deep-link data and JSON "transactionData" are parsed as QR payloads and
 * handed to onQRReceived, and any other route decodes a SendTransactionViewModel into routeModel.
 * onQRReceived checks the payload's network against the current chain, offering a switch if they
 * differ, and then dispatchData sends each action to a handler that validates its fields before
 * calling the view. routeModel is the one piece of shared state and is what getTokenInput returns.
 */
package com.alrobex.wallet.ui.sendToken

import com.afollestad.materialdialogs.MaterialDialog
import app.eth.util.EthConverter
import app.eth.util.KeyValidator
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.alrobex.wallet.ui.accountDetail.SwitchAccountDialog
import app.wallet.interact.WalletInteract
import app.candidate.detail.RawTransactionStatus
import app.candidate.detail.RawTransactionViewModel
import app.candidate.detail.SendTransactionViewModel
import app.navigation.DAppBrowserRouter
import app.navigation.SendTokenNavigator
import app.network.NetworkConfig
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.QRReaderUtil
import app.wallet.util.Toaster
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger
import org.json.JSONObject

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val sendModels: SendTransactionViewModel.Companion = SendTransactionViewModel.Companion

/**
 * Several methods cast view, or its context, to BaseActivity, so the view passed in must be a
 * BaseActivity or those calls throw ClassCastException.
 */
class SendTokenPresenter(val view: SendTokenDialogView) : SendTokenView {
    private val walletInteract: WalletInteract = WalletInteract()
    /**
     * Stays null until init's fallback route decodes a model or dispatchData's route 2 creates
     * one.
     */
    private var routeModel: SendTransactionViewModel? = null

    /**
     * Used with onErrorReturn in handleTransactionTx. After doOnError has handled a failure, the
     * stream completes normally, so the error never reaches subscribe(), which has no error
     * consumer.
     */
    class ErrorToZeroMapper : Function<Throwable, String> {
        companion object {
            @JvmStatic
            val instance = ErrorToZeroMapper()
        }

        /**
         * The throwable is ignored, and every error maps to the same "0x" string.
         */
        override fun apply(t: Throwable): String {
            return "0x"
        }
    }

    /**
     * Shows the summary only if submitURL is present, the amount converts to a positive wei value
     * and candidate is a valid address. If any check fails, nothing is shown.
     */
    private fun handlePropose(data: Map<String, String>) {
        // Propose
        val submitUrl = data["submitURL"]
        val candidate = data["candidate"]
        val amount = data["amount"]
        var amountValue: BigInteger
        try {
            // A missing amount makes !! throw, and that is caught here like a bad number, so
            // amount "abc" or no amount gives zero and the summary is skipped.
            amountValue = BigInteger(EthConverter.INSTANCE.toWei(amount!!))
        } catch (e: Exception) {
            amountValue = BigInteger.ZERO
        }
        if (submitUrl != null && amountValue > BigInteger.ZERO
                && KeyValidator.INSTANCE.isValidAddress(candidate)
        ) {
            view.showSummary(data)
        }
    }

    /**
     * Resign needs no amount: a present submitURL and a valid candidate address are enough to show
     * the token list.
     */
    private fun handleResign(data: Map<String, String>) {
        val submitUrl = data["submitURL"]
        val address = data["candidate"]
        if (submitUrl != null && KeyValidator.INSTANCE.isValidAddress(address)) {
            view.showTokenList(data)
        }
    }

    /**
     * The URL goes through as found, even when null, and the app type is fixed to "full". Any
     * failure opening the browser is only logged.
     */
    private fun handleDAppUrl(data: Map<String, String>) {
        try {
            val url = data["url"]
            val app = ApplicationItem()
            app.url = url
            app.type = "full"
            DAppBrowserRouter().openDApp(view.getContext(), app, false)
        } catch (ex: Exception) {
            AppLogger.error("onScanDAppUrl: " + ex.localizedMessage)
        }
    }

    /**
     * Both submitURL and message must be non-null and non-empty. The caller picks the title
     * according to whether this is a login or a sign request.
     */
    private fun handleSignMessage(title: String, data: Map<String, String>) {
        val submitUrl = data["submitURL"]
        val message = data["message"]
        if (submitUrl != null && submitUrl.length != 0 && message != null && message.length != 0) {
            view.showConfirmation(title, message, submitUrl)
        }
    }

    /**
     * Builds the model from the whole parsed triple. Only a VALID model triggers the balance
     * request, which runs on the IO scheduler and delivers its result on the main thread. The
     * subscription is handed to the view through addDisposable.
     */
    private fun handleTransactionTx(result: Triple<Int, String, Map<String, String>>) {
        val rawTxModel = RawTransactionViewModel(result)
        if (rawTxModel.validStatus == RawTransactionStatus.VALID) {
            rawTxModel.requestBalance()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { view.addDisposable(it) }
                    .doOnSuccess { s ->
                        if (s == "0x") {
                            // When the balance call returns "0x", the model is marked with the
                            // contract-address status and the address is kept as the error
                            // content. The code then branches on method: a non-empty method other
                            // than "tx" shows the wallet error, and an empty method or "tx" opens
                            // the transfer dialog with the model's values.
                            rawTxModel.validStatus = RawTransactionStatus.INVALID_CONTRACT_ADDRESS
                            rawTxModel.errorContent = rawTxModel.address

                            AppLogger.debug("onSignTx: $rawTxModel")
                            if (rawTxModel.method.isNotEmpty() && rawTxModel.method != "tx") {
                                view.showWalletError(rawTxModel)
                            } else {
                                view.showTransferDialog(rawTxModel.address, rawTxModel.amount.toPlainString(), rawTxModel.message,
                                        rawTxModel.gasPrice.toPlainString(), rawTxModel.gasLimit.toPlainString())
                            }
                        } else {
                            // Any balance string other than "0x" goes to showError.
                            view.showError(rawTxModel)
                        }
                    }
                    .doOnError { e: Throwable ->
                        AppLogger.error("onSignTx error: $e")
                        // A failed balance request is recorded as UNKNOWN_ERROR, with the
                        // exception message as the error content.
                        rawTxModel.validStatus = RawTransactionStatus.UNKNOWN_ERROR
                        rawTxModel.errorContent = e.localizedMessage

                        AppLogger.debug("onSignTx: $rawTxModel")
                        view.showWalletError(rawTxModel)
                    }
                    .onErrorReturn(ErrorToZeroMapper.instance)
                    .subscribe()
        } else {
            // A model that fails validation goes straight to the wallet error with no network
            // call.
            view.showWalletError(rawTxModel)
        }
    }

    /**
     * The title is the action name itself, "vote" or "unvote". Unlike propose, a non-null name is
     * also required.
     */
    private fun handleVote(title: String, data: Map<String, String>) {
        val submitUrl = data["submitURL"]
        val amount = data["amount"]
        val candidate = data["candidate"]
        val name = data["name"]
        var amountValue: BigInteger
        try {
            amountValue = BigInteger(EthConverter.INSTANCE.toWei(amount!!))
        } catch (e: Exception) {
            amountValue = BigInteger.ZERO
        }
        if (submitUrl != null && amountValue > BigInteger.ZERO
                && KeyValidator.INSTANCE.isValidAddress(candidate) && name != null) {
            view.showTransaction(title, data)
        }
    }

    /**
     * Shows details when submitURL is present, the amount is positive, and block and index are
     * non-negative integers.
     */
    private fun handleWithdraw(data: Map<String, String>) {
        val submitUrl = data["submitURL"]
        val blockStr = data["block"]
        val indexStr = data["index"]
        val amount = data["amount"]
        var amountValue: BigInteger
        try {
            amountValue = BigInteger(EthConverter.INSTANCE.toWei(amount!!))
        } catch (e: Exception) {
            amountValue = BigInteger.ZERO
        }
        // The -1 defaults stay if parsing fails or the key is missing, so the check rejects them.
        // For example, block "12", index "0" and amount "1" pass, while index "x" keeps -1 and
        // nothing is shown.
        var blockNumber = -1
        var indexNumber = -1
        try {
            blockNumber = Integer.parseInt(blockStr!!)
        } catch (e: Exception) {}
        try {
            indexNumber = Integer.parseInt(indexStr!!)
        } catch (e: Exception) {}
        if (submitUrl != null && amountValue > BigInteger.ZERO
                && blockNumber >= 0 && indexNumber >= 0) {
            view.showDetails(data)
        }
    }

    /**
     * The first value selects the route. Route 3 treats the second value as an action name, and
     * route 2 treats it as the recipient address. Unknown routes and unknown actions are silently
     * ignored.
     */
    private fun dispatchData(data: Triple<Int, String, Map<String, String>>) {
        when (data.first) {
            3 -> {
                when (data.second) {
                    "login" -> {
                        val title = view.getContext().getString(R.string.login_to_tomomaster)
                        handleSignMessage(title, data.third)
                    }
                    "sign" -> {
                        val title = view.getContext().getString(R.string.sign_message_on_tomo_scan)
                        handleSignMessage(title, data.third);
                    }
                    "dapp" -> handleDAppUrl(data.third)
                    "vote", "unvote" -> handleVote(data.second, data.third)
                    "tx" -> handleTransactionTx(data)
                    "propose" -> handlePropose(data.third)
                    "resign" -> handleResign(data.third)
                    "withdraw" -> handleWithdraw(data.third)
                }
            }
            2 -> {
                val candidate = data.second
                val amount = data.third["amount"]
                val message = data.third["message"]
                // Gas price and gas limit fall back to the app defaults only when their keys are
                // absent. The limit default is converted with toPlainString so both values are
                // strings.
                val gasPrice = if (data.third["gasPrice"] != null) data.third["gasPrice"] else AppConstants.INSTANCE.defaultGasPrice
                val gasLimit = if (data.third["gasLimit"] != null) data.third["gasLimit"] else AppConstants.INSTANCE.lowGasLimit.toPlainString()
                // The deep-link route has no model yet; the address's transfer gets the native coin.
                if (routeModel == null) routeModel = SendTransactionViewModel()
                // A token already set on an existing model is kept; only a missing one is filled
                // with the native token.
                if (routeModel?.token == null) {
                    routeModel?.token = TokenBalance.createNative(view.getContext())
                }
                view.showTransferDialog(candidate, amount, message, gasPrice, gasLimit)
            }
        }

    }

    /**
     * May return null if neither init nor route 2 of dispatchData has set a model yet.
     */
    override fun getTokenInput(): SendTransactionViewModel? = routeModel

    /**
     * Reads the "address" extra through extras.get(...).toString(), so a non-string value is still
     * accepted, and falls back to getStringExtra. Any throwable while reading leaves toAddress
     * empty, which leads straight to init.
     */
    override fun hideProgress() {
        // Prompt user to switch wallet when the requested address isn't the active one
        val intent = (view as BaseActivity).intent

        AppLogger.logIntent(intent, "SendTokenPresenter")

        var toAddress = ""
        try {
            val address = if (intent.extras != null && intent.extras.get("address") != null && intent.extras.get("address").toString().isNotEmpty()) {
                intent.extras.get("address").toString()
            } else
                ""

            val dataFromExtra = (if (intent.hasExtra("address")) intent.getStringExtra("address") else "")

            if (address.isNotEmpty()) {
                toAddress = address
            } else if (dataFromExtra.isNotEmpty()) {
                toAddress = dataFromExtra
            }
        } catch (ex: Throwable) {
            AppLogger.error("TransactionViewPresenter > switchWallet: " + ex.localizedMessage)
        }

        // The comparison ignores case, so two spellings of the same hex address that differ only
        // in case don't trigger the switch prompt.
        if (toAddress.isNotEmpty() && !toAddress.equals(AppPreferences.init(view.getContext()).getActiveWallet(), true)) {
            val dialog = SwitchAccountDialog.FACTORY.newInstance(toAddress, object : SwitchAccountDialog.Listener {
                // Shows a dialog that can't be cancelled, with the picked address in its message.
                // Its only button closes the activity.
                override fun onAddressPicked(address: String) {
                    val activity = this@SendTokenPresenter
                    val dialog = MaterialDialog(activity.view.getContext())
                    dialog.title(R.string.invalid_account)
                    var message = activity.view.getContext().getString(R.string.invalid_account_content)
                    message = String.format(message, address)
                    dialog.message(null, message, null)
                    dialog.positiveButton(R.string.close, null, {
                        it.dismiss()
                        (activity.view as BaseActivity).finish()
                    })
                    dialog.cancelable(false)
                    dialog.cancelOnTouchOutside(false)
                    dialog.show()
                }

                // After a successful switch, init runs just as it would have without a prompt.
                override fun onSwitchCompleted() {
                    init()
                }
            })
            // The user can't dismiss the dialog without picking an account or completing the
            // switch.
            dialog.isCancelable = false
            dialog.show((view as BaseActivity).supportFragmentManager, "switch_account")

        } else {
            init()
        }
    }

    override fun init() {
        val intent = (view.getContext() as BaseActivity).intent
        val launcher = SendTokenNavigator.launcher
        // If the route flag is missing, typeThree is used, which makes the "transactionData"
        // branch and the model-decoding branch reachable.
        val route = intent.getIntExtra(launcher.argsFlagKey, launcher.typeThree)

        if (route == launcher.typeFive) {
            // raw transaction handed over as deep link data
            val deepLinkData = (view.getContext() as BaseActivity).intent.getStringExtra(launcher.argsModelKey)
            onQRReceived(QRReaderUtil.parseQR(deepLinkData))
        } else {
            if (route == launcher.typeThree && intent.extras != null && intent.extras.containsKey("transactionData")) {
                // transaction data carried as JSON in the extras
                val extra = intent.extras.getString("transactionData")
                // JSONObject and getString throw JSONException if the extra is malformed or has no
                // "deepLink" key.
                val jsonObject = JSONObject(extra)
                val deepLink = jsonObject.getString("deepLink")

                // normalise the deep link scheme before parsing it like a QR code
                val convertedDeepLink = deepLink.replace("alrobex://", "alrobex:")

                onQRReceived(QRReaderUtil.parseQR(convertedDeepLink))
            } else {
                try {
                    val rawTx = (view.getContext() as BaseActivity).intent.getStringExtra(launcher.argsModelKey)
                    // If fromJson throws, routeModel keeps its previous value and the error is
                    // only logged.
                    routeModel = sendModels.fromJson(rawTx)

                    routeModel?.let {
                        if (it.toAddress.isEmpty()) {
                            // A decoded model with no recipient opens the camera with the same
                            // route so the address can be scanned.
                            view.showCameraFragment(route)
                        } else {
                            // display the transaction information
                            it.let {
                                // Only the address is known here; amount, message, gas price and
                                // gas limit are passed as null.
                                view.showTransferDialog(it.toAddress, null, null, null, null)
                            }
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.error("init: " + e.localizedMessage)
                }
            }
        }
    }

    /**
     * Both network names are lower-cased before comparing, so "MainNet" equals "mainnet". A
     * payload without a "network" key counts as the current chain and is dispatched at once.
     */
    override fun onQRReceived(data: Triple<Int, String, Map<String, String>>) {
        try {
            AppLogger.debug("onQRReceived: " + data.first)
            AppLogger.debug("onQRReceived: " + data.second)
            AppLogger.debug("onQRReceived: " + data.third)

            AppLogger.debug("SendTokenPresenter > onQRReceived > 147: $data")
            val jsonObject = JSONObject(data.third)

            var network = when {
                jsonObject.has("network") -> jsonObject.get("network").toString().toLowerCase()
                else -> NetworkConfig.accessor.provider.chain.toLowerCase()
            }

            val currentNetwork = NetworkConfig.accessor.provider.chain.toLowerCase()
            if (network == currentNetwork) {
                dispatchData(data)
            } else {
                // show dialog for network switch
                val dialog = MaterialDialog(view.getContext())
                dialog.title(R.string.switch_network)
                var message = (view as BaseActivity).getString(R.string.switch_network_msg_2)
                // The network name fills both placeholders in the message.
                message = String.format(message, network, network)
                dialog.message(null, message, null)
                dialog.positiveButton(R.string.confirm, null, {
                    // Confirming switches the chain, hides the camera, shows a toast, dismisses
                    // the dialog and then dispatches the same payload. Cancelling finishes the
                    // activity, and the dialog can't be dismissed any other way.
                    NetworkConfig.accessor.switchChain(network)

                    view.hideCamera()

                    Toaster.show(
                            String.format((view as BaseActivity).getString(R.string.successfully_switch_to_network), network))

                    it.dismiss()

                    // execute network parsed data...
                    dispatchData(data)
                })
                dialog.negativeButton(R.string.cancel, null, {
                    (view as BaseActivity).finish()
                })
                dialog.cancelable(false)
                dialog.show()
            }
        } catch (e: Exception) {
            // Covers failures in logging, JSON building and direct dispatch. The dispatch inside
            // the confirm button runs later, outside this try.
            AppLogger.logException(e)
        }
    }

    /**
     * Both close and dispose are empty. Subscriptions made here are handed to the view through
     * addDisposable.
     */
    override fun close() {
    }

    override fun dispose() {
    }
}
