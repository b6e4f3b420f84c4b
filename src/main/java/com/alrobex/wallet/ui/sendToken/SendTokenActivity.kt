/*
 * SendTokenPresenter calls back through the SendTokenDialogView methods, and each one either shows
 * a fragment or dialog for one step or shows a toast. Steps are shown in a single container
 * through show. Their callbacks move to the next step or end the flow through finishFlow.
 * Transfers and sign-in messages first pass AccessGuard: the item waits in a field and runs at
 * once when no gate is set, or runs from onActivityResult under its request code. Subscriptions
 * from the presenter and from message submission share one CompositeDisposable that lives as long
 * as the activity.
 */
package com.alrobex.wallet.ui.sendToken

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.candidate.detail.RawTransactionViewModel
import app.candidate.detail.SendTransactionViewModel
import app.chain.service.MessageSignerBuilder
import app.navigation.AccessGuard
import app.navigation.TransactionExecuteNavigator
import app.wallet.core.util.AppLogger
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.Toaster
import com.afollestad.materialdialogs.MaterialDialog
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.alrobex.wallet.service.networkApi.dynamicLink.ValidatorActions
import com.alrobex.wallet.ui.sendToken.amount.AddressFragment
import com.alrobex.wallet.ui.sendToken.amount.AmountInputFragment
import com.alrobex.wallet.ui.sendToken.amount.QrCodeScanFragment
import com.alrobex.wallet.ui.sendToken.amount.SignMessageFragment
import com.alrobex.wallet.ui.sendToken.amount.SignTxFragment
import com.alrobex.wallet.ui.sendToken.amount.VoteMasternodeFragment
import com.alrobex.wallet.ui.sendToken.amount.WalletConnectView
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigInteger

/**
 * Host of the send flow and of the scanned QR actions, opened by SendTokenNavigator. The presenter
 * reads the intent and picks the step: camera, recipient, amount and fee, or one of the action
 * fragments (contract call, vote/unvote, propose, resign, sign-in message). A transfer ends on the
 * progress screen once the access gate passes.
 */
class SendTokenActivity : BaseActivity(), SendTokenDialogView {

    private lateinit var presenter: SendTokenView
    /**
     * Holds the presenter's subscriptions, added through addDisposable, and the sign-in
     * submission; onDestroy disposes all of them.
     */
    private val disposables = CompositeDisposable()
    /** What the code or the intent preset for a transfer: amount, message, gas price, gas limit. */
    private var presetAmount: String? = null
    private var presetMessage: String? = null
    private var presetGasPrice: String? = null
    private var presetGasLimit: String? = null
    /** The transfer waiting for the access gate. */
    private var pendingTransfer: SendTransactionViewModel? = null
    /** The sign-in message waiting for the access gate: (message, submit URL). */
    private var pendingMessage: Pair<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_token)
        setupToolbar(true)
        presenter = SendTokenPresenter(this)
        // Checks the account the intent names, then routes.
        presenter.hideProgress()
    }

    override fun onDestroy() {
        // Disposing first stops pending network callbacks from showing toasts or finishing after
        // the screen is gone.
        disposables.dispose()
        presenter.close()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragments start the access gate from this activity, so its answer is handed on.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
        // A cancelled or failed gate leaves the pending item in place but runs nothing.
        if (resultCode != Activity.RESULT_OK) return
        // The request code tells which pending item the gate was for; if that item is null, the
        // result does nothing.
        when (requestCode) {
            TRANSFER_REQUEST_CODE -> pendingTransfer?.let { execute(it) }
            MESSAGE_REQUEST_CODE -> pendingMessage?.let { signAndSubmit(it.first, it.second) }
        }
    }

    private fun show(fragment: Fragment) {
        // replace keeps one step in the container at a time. commitAllowingStateLoss lets steps
        // change from dialog and network callbacks after the state was saved, but such a change is
        // lost if the activity is restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.sendTokenContainer, fragment)
                .commitAllowingStateLoss()
    }

    private fun finishFlow() {
        // Several callbacks can end the flow; the check turns any later call into a no-op.
        if (!isFinishing) finish()
    }

    override fun setLoading(loading: Boolean) {
    }

    override fun getContext(): Context = this

    /** The presenter reports through the show methods; a plain message is shown as a toast. */
    override fun onResult(result: String) {
        Toaster.show(result)
    }

    override fun addDisposable(disposables: Disposable) {
        this.disposables.add(disposables)
    }

    override fun showCameraFragment(action: Int) {
        // A plain scanned address goes straight to the recipient step. A full QR triple goes back
        // to the presenter, which picks the action. Cancel ends the flow, and permission changes
        // are ignored.
        val fragment = QrCodeScanFragment.newInstance(object : QrCodeScanFragment.ScanListener {
            override fun onCameraPermissionChanged(enabled: Boolean) {
            }

            override fun onAddressScanned(address: String) {
                showInputFragment(address)
            }

            override fun onQrCodeScanned(data: Triple<Int, String, Map<String, String>>) {
                presenter.onQRReceived(data)
            }

            override fun onCancel() {
                finishFlow()
            }
        })
        fragment.mode = action
        show(fragment)
    }

    override fun hideCamera() {
        // Each scan fragment found is removed, each in its own transaction.
        supportFragmentManager.fragments.filterIsInstance<QrCodeScanFragment>().forEach {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }

    /** The recipient step, with the address filled in. */
    override fun showInputFragment(s: String) {
        val fragment = AddressFragment.newInstance(object : AddressFragment.Callback {
            override fun onAddressSelected(address: String, token: TokenBalance) {
                showAmountStep(address, token)
            }
        })
        fragment.setAddress(s)
        // When the presenter already has a token input, its token is preselected; otherwise no
        // token is set here.
        presenter.tokenInput?.token?.let { fragment.setToken(it) }
        show(fragment)
    }

    /** A transfer: recipient, then amount and fee. The arguments are the recipient and the presets. */
    override fun showTransferDialog(walletName: String, address: String?, amount: String?, privateKey: String?, gasPrice: String?) {
        // walletName carries the recipient. The next four arguments fill amount, message, gas
        // price and gas limit in that order, and they are kept for the amount step and the model.
        presetAmount = address
        presetMessage = amount
        presetGasPrice = privateKey
        presetGasLimit = gasPrice
        showInputFragment(walletName)
    }

    private fun showAmountStep(toAddress: String, token: TokenBalance) {
        // presetMessage is not passed to the amount step; it goes into the model when the amount
        // is confirmed.
        show(AmountInputFragment.newInstance(token, toAddress, presetAmount, presetGasPrice, presetGasLimit,
                object : AmountInputFragment.Callback {
                    override fun onAmountConfirmed(amount: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger) {
                        // The model keeps values as decimal strings in the token's smallest unit.
                        // For example, 1.5 tokens with 18 decimals become "1500000000000000000". A
                        // missing message becomes an empty string.
                        val model = SendTransactionViewModel()
                        model.token = token
                        model.setFromAddress(WalletInteract().getSelectedWalletAddress())
                        model.toAddress = toAddress
                        model.amountWei = amount.toString()
                        model.gasPriceWei = gasPrice.toString()
                        model.gasLimitWei = gasLimit.toString()
                        model.message = presetMessage ?: ""
                        confirmTransfer(model)
                    }
                }))
    }

    private fun confirmTransfer(model: SendTransactionViewModel) {
        // Stored before the gate starts, so onActivityResult can find it when the gate answers.
        pendingTransfer = model
        // true: no gate is set, go on; otherwise the gate answers in onActivityResult.
        if (AccessGuard.instance.startGatewayWithCode(this, TRANSFER_REQUEST_CODE)) execute(model)
    }

    private fun execute(model: SendTransactionViewModel) {
        // Cleared first, so a later RESULT_OK for the same code does not run the transfer again.
        pendingTransfer = null
        // The execute screen carries on with the transfer, and this flow closes right after
        // starting it.
        TransactionExecuteNavigator.launcher.openTransactionExecute(this, model, true)
        finishFlow()
    }

    /** A contract call (QR "tx"). */
    override fun showError(rawTransactionViewModel: RawTransactionViewModel) {
        val fragment = SignTxFragment.create(object : SignTxFragment.Callback {
            override fun onSigned(message: String) {
                finishFlow()
            }

            override fun onCancel() {
                finishFlow()
            }
        })
        fragment.setData(rawTransactionViewModel)
        show(fragment)
    }

    /** A code that cannot be carried out: its status and the reason. */
    override fun showWalletError(rawTransactionViewModel: RawTransactionViewModel) {
        val dialog = MaterialDialog(this)
        dialog.title(R.string.error3, null)
        // A status of 2 with a null reason shows "2: ".
        dialog.message(null, "${rawTransactionViewModel.validStatus}: ${rawTransactionViewModel.errorContent ?: ""}", null)
        // The dialog cannot be cancelled, so Close is the way out, and it ends the flow.
        dialog.cancelable(false)
        dialog.positiveButton(R.string.close, null) { finishFlow() }
        dialog.show()
    }

    /** Vote or unvote; tokenName is the action. */
    override fun showTransaction(tokenName: String, dataMap: Map<String, String>) {
        showVote(tokenName, dataMap)
    }

    /** Withdraw. */
    override fun showDetails(dataMapForConfirmation: Map<String, String>) {
        // Withdraw reuses the vote fragment with the fixed action "withdraw".
        showVote("withdraw", dataMapForConfirmation)
    }

    private fun showVote(action: String, data: Map<String, String>) {
        val fragment = VoteMasternodeFragment.create(object : VoteMasternodeFragment.VoteCallback {
            override fun onComplete() {
                finishFlow()
            }
        })
        // Keys missing from the QR data are passed as empty strings, so the fragment always gets
        // all six values.
        fragment.setVoteParams(action, data["candidate"] ?: "", data["name"] ?: "", data["amount"] ?: "", data["submitURL"] ?: "", data["block"] ?: "", data["index"] ?: "")
        show(fragment)
    }

    /** Propose a candidate. */
    override fun showSummary(dataMap: Map<String, String>) {
        val fragment = SignMessageFragment.create(object : SignMessageFragment.SignCallback {
            override fun onComplete() {
                finishFlow()
            }
        })
        fragment.setSignParams(dataMap["candidate"] ?: "", dataMap["amount"] ?: "", dataMap["submitURL"] ?: "")
        show(fragment)
    }

    /** Resign a candidate. */
    override fun showTokenList(tokenNameList: Map<String, String>) {
        val fragment = WalletConnectView.newInstance(object : WalletConnectView.SuccessCallback {
            override fun onSuccess2() {
                finishFlow()
            }
        })
        fragment.setAddresses(tokenNameList["candidate"] ?: "", tokenNameList["submitURL"] ?: "")
        show(fragment)
    }

    /** Sign in or sign a message: rawTx is the title, from the message, to the URL that takes the signature. */
    override fun showConfirmation(rawTx: String, from: String, to: String) {
        val dialog = MaterialDialog(this)
        dialog.title(null, rawTx)
        dialog.message(null, from, null)
        dialog.cancelable(false)
        dialog.positiveButton(R.string.confirm, null) {
            // Stored before the gate starts, as for transfers; when no gate is set, the message is
            // signed at once.
            pendingMessage = Pair(from, to)
            if (AccessGuard.instance.startGatewayWithCode(this, MESSAGE_REQUEST_CODE)) signAndSubmit(from, to)
        }
        // The dialog cannot be cancelled, so Cancel and Confirm are the only ways out.
        dialog.negativeButton(R.string.cancel, null) { finishFlow() }
        dialog.show()
    }

    private fun signAndSubmit(message: String, submitUrl: String) {
        // Cleared first, so a repeated RESULT_OK cannot sign the same message twice.
        pendingMessage = null
        val signer = WalletInteract().getSelectedWalletAddress()
        // The private key comes back in a StringBuilder. The signature is the third element of the
        // signer's result, and the builder is emptied once signing returns.
        WalletSecretInteract().getPrivateKey("", object : Repository.Callback<StringBuilder> {
            override fun onSuccess(data: StringBuilder?) {
                try {
                    val signature = MessageSignerBuilder().buildSigner().signMessageBytes(data.toString(), message).third
                    data?.clear()
                    // The submission runs on the IO scheduler. Success shows a toast and ends the
                    // flow; failure logs, shows a toast and leaves the screen open.
                    disposables.add(ValidatorActions().sendSignedMessage(submitUrl, signer, message, signature)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Toaster.show(R.string.successfull)
                                finishFlow()
                            }, { error ->
                                AppLogger.logException(error)
                                Toaster.show(error.localizedMessage)
                            }))
                } catch (e: Exception) {
                    AppLogger.logException(e)
                    Toaster.show(e.localizedMessage)
                }
            }

            override fun onError(error: Exception) {
                Toaster.show(error.localizedMessage)
            }
        })
    }

    companion object {
        /**
         * The two codes must differ so onActivityResult can tell a transfer gate from a message
         * gate.
         */
        private const val TRANSFER_REQUEST_CODE = 4890
        private const val MESSAGE_REQUEST_CODE = 4891
    }
}
