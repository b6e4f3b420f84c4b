/*
 * Shows one dApp's WalletConnect requests on a single screen: asking to approve a session, showing
 * the connected state, signing a message and sending a transaction. The presenter calls the
 * WalletConnectView callbacks, and each callback inflates one layout and swaps it into
 * llWalletConnect on the UI thread, so only one state is on screen at a time. Signing and sending
 * first go through AccessGuard with a request code, and onActivityResult sends an accepted result
 * back to the presenter. Over the lifecycle, onCreate calls presenter.init, onResume calls
 * dispose, onDestroy calls closeConnection, and Back asks before disconnecting.
 */
package com.alrobex.wallet.ui.walletConnect

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View

import app.eth.util.EthConverter
import app.eth.util.HexUtils
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.TWSlider
import com.zoidpay.zoidpaywallet.R

import kotlinx.android.synthetic.main.activity_wallet_connect_detail.containerLoading
import kotlinx.android.synthetic.main.activity_wallet_connect_detail.llWalletConnect
import kotlinx.android.synthetic.main.item_edit_gas.view.edtGasLimit
import kotlinx.android.synthetic.main.item_edit_gas.view.edtGasPrice
import kotlinx.android.synthetic.main.view_wc_approve.view.requestLogo
import kotlinx.android.synthetic.main.view_wc_approve.view.twbApprove
import kotlinx.android.synthetic.main.view_wc_approve.view.twsApprove
import kotlinx.android.synthetic.main.view_wc_approve.view.txtAccountAddress
import kotlinx.android.synthetic.main.view_wc_approve.view.txtDappName6
import kotlinx.android.synthetic.main.view_wc_approve.view.txtDappURL
import kotlinx.android.synthetic.main.view_wc_approve.view.txtNetwork
import kotlinx.android.synthetic.main.view_wc_connected.view.imgDappLogo
import kotlinx.android.synthetic.main.view_wc_connected.view.twbDisconnect
import kotlinx.android.synthetic.main.view_wc_connected.view.txtDappName
import kotlinx.android.synthetic.main.view_wc_connected.view.txtNetworkName2
import kotlinx.android.synthetic.main.view_wc_sign_message.view.btnViewAll
import kotlinx.android.synthetic.main.view_wc_sign_message.view.imgDappLogos
import kotlinx.android.synthetic.main.view_wc_sign_message.view.twbReject
import kotlinx.android.synthetic.main.view_wc_sign_message.view.twbSign
import kotlinx.android.synthetic.main.view_wc_sign_message.view.txtDappName2
import kotlinx.android.synthetic.main.view_wc_sign_message.view.txtMsg2
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.ftFeeEditKingFisher
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.ftTransactionDetailAmberSea
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.imgDappLogos3
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.twbRejectTransaction
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.twbSignTransaction
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.txtData3
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.txtDappName3
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.txtFee3
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.txtRecipientAddress
import kotlinx.android.synthetic.main.view_wc_sign_transaction.view.txtValue3

import java.math.BigDecimal
import java.math.BigInteger

import org.walletconnect.Session
import org.walletconnect.impls.WCSession

class WalletConnectDetailActivity : BaseActivity(), WalletConnectView {

    /**
     * The presenter gets its Context from this activity.
     */
    override fun getContext(): Context = this

    // the screen's states come through the request callbacks below
    override fun onResult(result: Any?) {}

    /**
     * Can be called from any thread, because the toast is posted to the main looper. Non-empty
     * text wins over the resource id, and empty text with messageRes 0 shows nothing.
     */
    override fun showMessage(message: String, messageRes: Int) {
        try {
            Handler(Looper.getMainLooper()).post {
                when {
                    message.length > 0 -> {
                        Toaster.show(message)
                    }
                    messageRes != 0 -> {
                        Toaster.show(messageRes)
                    }
                }
            }
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > showMessage > 117 > EXCEPTION: $e")
        }
    }

    // loading is shown through setLoading
    override fun showLoading() {}

    /**
     * Runs on the UI thread, so the presenter can switch the loading overlay from a background
     * callback. GONE is used rather than INVISIBLE, so a hidden overlay takes no layout space.
     */
    override fun setLoading(isLoading: Boolean) {
        try {
            runOnUiThread {
                containerLoading.setVisibility(if (isLoading) View.VISIBLE else View.GONE)
            }
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > setLoading > 60: ${e.localizedMessage}")
        }
    }

    /**
     * Replaces whatever state is showing with the transaction view. The fields come straight from
     * the WalletConnect call: hex value, gas limit and gas price are turned into BigIntegers
     * before they are shown.
     */
    override fun onSendTransaction(call: Session.MethodCall.SendTransaction, session: WCSession) {
        try {
            runOnUiThread {
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.view_wc_sign_transaction, null)
                llWalletConnect.removeAllViews()
                llWalletConnect.addView(view)

                // LOGO
                view.txtDappName3.text = session.peerMeta()?.name ?: "[NULL]"
                // Null or empty icons hide the logo. Otherwise only the first icon is loaded, and
                // the logo stays visible only if Picasso loads it.
                if (session.peerMeta()?.icons.isNullOrEmpty()) {
                    view.imgDappLogos3.setVisibility(View.GONE)
                } else {
                    Picasso.get()
                            .load(session.peerMeta()?.icons?.get(0))
                            .into(view.imgDappLogos3, object : Callback {
                                override fun onSuccess() {
                                    view.imgDappLogos3.setVisibility(View.VISIBLE)
                                }

                                override fun onError(e: Exception?) {
                                    view.imgDappLogos3.setVisibility(View.GONE)
                                }
                            })
                }

                // RECIPIENT and VALUE
                view.txtRecipientAddress.text = call.to
                val value = EthConverter.INSTANCE.formatWei(EthConverter.INSTANCE.hexToBigInteger(call.value), 4)
                // The fee is gasLimit times gasPrice in wei. For example, 0x5208 (21000) times
                // 1,000,000,000 gives 21,000,000,000,000 wei, which weiToEthDecimal turns into the
                // amount shown with baseTokenUnit.
                val gasLimit = EthConverter.INSTANCE.hexToBigInteger(call.gasLimit)
                val gasPrice = EthConverter.INSTANCE.hexToBigInteger(call.gasPrice)
                val fee = gasLimit.multiply(gasPrice)
                val feeTomos = EthConverter.INSTANCE.weiToEthDecimal(fee)
                // The value is shown to 4 decimal places through formatWei, followed by the
                // network's base token unit.
                view.txtValue3.text = String.format("%s %s", value, NetworkConfig.accessor.provider.baseTokenUnit)

                // DATA
                if (call.data.isNullOrEmpty()) {
                    // With no call data the data row is hidden completely instead of left blank.
                    view.txtData3.setVisibility(View.GONE)
                } else {
                    view.txtData3.setVisibility(View.VISIBLE)
                    view.txtData3.text = call.data
                }

                // FEE
                view.txtFee3.text = String.format("%s %s", feeTomos, NetworkConfig.accessor.provider.baseTokenUnit)
                // Opens a dialog with the whole call as text, since the card only shows recipient,
                // value, data and fee.
                view.ftTransactionDetailAmberSea.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        showTransactionDetailDialog(call)
                    }
                }))
                // Lets the user change gas price and limit; the new values go to the presenter
                // through updateGasFees.
                view.ftFeeEditKingFisher.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        promptEditFeeDialog(call)
                    }
                }))

                // ACTION BUTTONS
                view.twbRejectTransaction.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        // Rejecting needs no gateway check, unlike signing.
                        presenter.rejectRequest()
                    }
                }))

                view.twbSignTransaction.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        // If startGatewayWithCode returns true, refreshBalance is called right
                        // away. A RESULT_OK that comes back under sendTransactionRequestCode in
                        // onActivityResult leads to the same call.
                        if (AccessGuard.instance.startGatewayWithCode(this@WalletConnectDetailActivity, sendTransactionRequestCode)) {
                            presenter.refreshBalance()
                        }
                    }
                }))
            }
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > showConnectedView > 105: ${e.localizedMessage}")
        }
    }

    /**
     * Shows a sign request; the three SignMethod cases differ only in how msg is decoded and in
     * which request code guards the Sign button.
     */
    @SuppressLint("SetTextI18n")
    override fun onSignRequest(msg: String, session: WCSession, type: SignMethod) {
        try {
            runOnUiThread {
                val inflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.view_wc_sign_message, null)
                llWalletConnect.removeAllViews()
                llWalletConnect.addView(view)

                // LOGO
                if (session.peerMeta()?.icons.isNullOrEmpty()) {
                    view.imgDappLogos.setVisibility(View.GONE)
                } else {
                    Picasso.get()
                            .load(session.peerMeta()?.icons?.get(0))
                            .into(view.imgDappLogos, object : Callback {
                                override fun onSuccess() {
                                    view.imgDappLogos.setVisibility(View.VISIBLE)
                                }

                                override fun onError(e: Exception?) {
                                    view.imgDappLogos.setVisibility(View.GONE)
                                }
                            })
                }

                // DAPP NAME
                view.txtDappName2.text = session.peerMeta()?.name

                // DAPP MESSAGE
                val message = when (type) {
                    // Only PLAIN messages are decoded from hex to text; PERSONAL and EIP712
                    // payloads are shown as received.
                    SignMethod.PLAIN -> { HexUtils.INSTANCE.hexToString(msg) }
                    SignMethod.PERSONAL -> { msg }
                    SignMethod.EIP712 -> { msg }
                }

                // CHECK IF IT'S LONG MESSAGE OR NOT
                if (message.length > 100) {
                    // IF IT'S LONG MESSAGE
                    view.txtMsg2.text = message.substring(0, 95) + "..."
                    // A message longer than 100 characters, say 150, shows only its first 95
                    // characters plus "..." above. This button then opens the full text in
                    // showMessageDialog.
                    view.btnViewAll.setVisibility(View.VISIBLE)
                    view.btnViewAll.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                        override fun onTapped(v: View?) {
                            showMessageDialog(message)
                        }
                    }))

                } else {
                    // IF IT'S SHORT MESSAGE
                    view.txtMsg2.text = message
                    // A message of 100 characters or fewer is shown whole, so View All is hidden.
                    view.btnViewAll.setVisibility(View.GONE)
                }

                // ACTION BUTTONS
                view.twbSign.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        // Each SignMethod has its own request code. This lets onActivityResult
                        // tell which method was approved and pass the same SignMethod to
                        // setSignMethod.
                        val requestCode = when (type) {
                            SignMethod.PLAIN -> plainRequestCode
                            SignMethod.PERSONAL -> personalRequestCode
                            SignMethod.EIP712 -> eip712RequestCode
                        }
                        // When the gateway returns true the method is set at once; otherwise
                        // setSignMethod is called from onActivityResult when RESULT_OK arrives.
                        if (AccessGuard.instance.startGatewayWithCode(this@WalletConnectDetailActivity, requestCode)) {
                            presenter.setSignMethod(type)
                        }
                    }
                }))

                view.twbReject.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        presenter.rejectRequest()
                    }
                }))
            }
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > showSignPersonal > 135: ${e.localizedMessage}")
        }
    }

    /**
     * Shows the session approval request with the dApp's URL, name, logo, the wallet address and
     * the current network. Missing peer metadata or wallet shows "[NULL]" rather than an empty
     * field.
     */
    override fun onSessionRequest(call: Session.MethodCall.SessionRequest, session: WCSession) {
        try {
            runOnUiThread {
                val inflater: LayoutInflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.view_wc_approve, null)
                llWalletConnect.removeAllViews()
                llWalletConnect.addView(view)
                view.txtDappURL.text = session.peerMeta()?.url ?: "[NULL]"
                view.txtAccountAddress.text = presenter.getWallet()?.address ?: "[NULL]"
                view.txtDappName6.text = session.peerMeta()?.name ?: "[NULL]"
                view.txtNetwork.text = NetworkConfig.accessor.provider.networkName
                if (session.peerMeta()?.icons.isNullOrEmpty()) {
                    view.requestLogo.setVisibility(View.GONE)
                } else {
                    Picasso.get()
                            .load(session.peerMeta()?.icons?.get(0))
                            .into(view.requestLogo, object : Callback {
                                override fun onSuccess() {
                                    view.requestLogo.setVisibility(View.VISIBLE)
                                }

                                override fun onError(e: Exception?) {
                                    view.requestLogo.setVisibility(View.GONE)
                                }
                            })
                }
                // Tapping twbApprove calls closeConnection, while finishing the slide below calls
                // connect.
                view.twbApprove.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        presenter.closeConnection()
                    }
                }))
                // The freshly inflated slider is reset before its listener is attached, so it
                // starts unslid.
                view.twsApprove.reset()
                view.twsApprove.setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
                    override fun onSlideComplete(view: TWSlider) {
                        presenter.connect()
                    }
                })
            }
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > showApproveView > 55: ${e.localizedMessage}")
        }
    }

    /**
     * Shows the connected state for the session, with the dApp's URL, name, logo and network.
     */
    override fun onSessionConnected(session: WCSession) {
        try {
            runOnUiThread {
                val inflater: LayoutInflater = LayoutInflater.from(this)
                val view = inflater.inflate(R.layout.view_wc_connected, null)
                llWalletConnect.removeAllViews()
                llWalletConnect.addView(view)
                view.txtDappURL.text = session.peerMeta()?.url ?: "[NULL]"
                view.txtDappName.text = session.peerMeta()?.name ?: "[NULL]"
                view.txtNetworkName2.text = NetworkConfig.accessor.provider.networkName
                if (session.peerMeta()?.icons.isNullOrEmpty()) {
                    view.imgDappLogo.setVisibility(View.GONE)
                } else {
                    Picasso.get()
                            .load(session.peerMeta()?.icons?.get(0))
                            .into(view.imgDappLogo, object : Callback {
                                override fun onSuccess() {
                                    view.imgDappLogo.setVisibility(View.VISIBLE)
                                }

                                override fun onError(e: Exception?) {
                                    view.imgDappLogo.setVisibility(View.GONE)
                                }
                            })
                }
                // Disconnecting asks for confirmation first, naming the dApp; a null name is
                // passed through to the dialog as is.
                view.twbDisconnect.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        showDisconnectDialog(session.peerMeta()?.name)
                    }
                }))
            }
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > showConnectedView > 105: ${e.localizedMessage}")
        }
    }

    /**
     * Created on first use with this activity as its view; onCreate touches it first through init.
     */
    private val presenter by lazy { WalletConnectDetailPresenter(this) }

    /**
     * The four request codes must stay distinct, because onActivityResult uses them alone to route
     * gateway results.
     */
    private val plainRequestCode = 726
    private val personalRequestCode = 727
    private val eip712RequestCode = 728
    private val sendTransactionRequestCode = 729

    /**
     * Opens a gas editor pre-filled from the call: price in gwei and limit as a plain integer. On
     * Confirm the edited wei price and limit go to presenter.updateGasFees.
     */
    @SuppressLint("SetTextI18n")
    private fun promptEditFeeDialog(sendTransaction: Session.MethodCall.SendTransaction) {
        try {
            // These are vars captured by the confirm lambda, so a field that fails to parse falls
            // back to the call's own value.
            var gasPrice = EthConverter.INSTANCE.hexToBigInteger(sendTransaction.gasPrice)
            var gasLimit = EthConverter.INSTANCE.hexToBigInteger(sendTransaction.gasLimit)

            val customView = LayoutInflater.from(this).inflate(R.layout.item_edit_gas, null)
            customView.edtGasPrice.setText(EthConverter.INSTANCE.weiToGwei(gasPrice))
            customView.edtGasLimit.setText(gasLimit.toString())
            val dialog = MaterialDialog(this).apply {
                title(R.string.custom_gas)
                this.customView(null, customView, false, false, true, false)
                positiveButton(R.string.confirm) {
                    val v = it.getCustomView()
                    val newGasPriceString = v.edtGasPrice.text.toString()
                    val newGasLimitString = v.edtGasLimit.text.toString()

                    // invalid input keeps the previous value
                    try {
                        // The price is typed in gwei and converted back to wei. Input like "abc"
                        // throws and is ignored, so the old price stays.
                        gasPrice = EthConverter.INSTANCE.gweiToWei(BigDecimal(newGasPriceString))
                    } catch (e: Throwable) {
                    }

                    try {
                        // A limit that is not a whole number, such as "21000.5" or an empty field,
                        // throws and keeps the previous limit. "30000" becomes 30000.
                        gasLimit = BigInteger(newGasLimitString)
                    } catch (e: Throwable) {
                    }

                    // Both values are always sent, even if neither field parsed, in which case
                    // they equal the original call's values.
                    presenter.updateGasFees(gasPrice, gasLimit)
                }

                negativeButton(R.string.cancel)

            }
            dialog.show()
        } catch (e: Throwable) {
            AppLogger.logE("WalletConnectDetailActivity > promptEditFeeDialog > 301 > EXCEPTION: $e")
        }
    }

    /**
     * Shows the full sign message that was cut short on the card; any error while showing it is
     * swallowed.
     */
    private fun showMessageDialog(message: String) {
        try {
            MaterialDialog(this).show {
                title(R.string.messages)
                message(text = message)
                cancelable(true)
                negativeButton(R.string.close)
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * Shows the call's toString() as the detail text.
     */
    private fun showTransactionDetailDialog(sendTransaction: Session.MethodCall.SendTransaction) {
        try {
            MaterialDialog(this).show {
                title(R.string.transaction_detail)
                message(text = sendTransaction.toString())
                cancelable(true)
                negativeButton(R.string.close)
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * Used by both the connected view's disconnect button and Back. Only the positive button
     * closes the connection and finishes the activity; Cancel or dismissing leaves the session
     * open. A null dAppName is formatted as the text "null".
     */
    private fun showDisconnectDialog(dAppName: String?) {
        try {
            val dialog = MaterialDialog(this).apply {
                title(R.string.wc_disconnect)
                message(text = String.format(getString(R.string.wc_disconnect_msg), dAppName))
                cancelable(true)
                positiveButton(R.string.wc_disconnect) {
                    presenter.closeConnection()
                    finish()
                }
                negativeButton(R.string.cancel)
            }

            dialog.show()
        } catch (e: Throwable) {

        }
    }

    /**
     * The content view is set before presenter.init, so llWalletConnect and containerLoading exist
     * for any callback the presenter makes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_connect_detail)
        setupToolbar(true)
        title = getString(R.string.wallet_connect)
        presenter.init()
    }

    /**
     * Only RESULT_OK acts on the four gateway codes; other results for them are dropped. Unknown
     * codes go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            plainRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.setSignMethod(SignMethod.PLAIN)
                }
            }
            personalRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.setSignMethod(SignMethod.PERSONAL)
                }
            }
            eip712RequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.setSignMethod(SignMethod.EIP712)
                }
            }
            sendTransactionRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    presenter.refreshBalance()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Closing the connection here ends the session even when the activity goes away without the
     * disconnect dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.closeConnection()
    }

    /**
     * dispose is called on every resume, including the first one right after onCreate.
     */
    override fun onResume() {
        super.onResume()
        presenter.dispose()
    }

    /**
     * super is not called, so Back never leaves directly. The dialog names the WalletConnect
     * screen instead of the dApp, and only its confirm button finishes the activity.
     */
    override fun onBackPressed() {
        showDisconnectDialog(getString(R.string.wallet_connect))
    }
}
