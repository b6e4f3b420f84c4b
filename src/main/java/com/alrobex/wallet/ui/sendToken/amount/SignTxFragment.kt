/*
 * Shows a contract-call transaction for the user to approve, then signs and broadcasts it. After
 * the view is created, a gas estimate runs first, and only its success fills the screen: balance,
 * message, address, amount, contract name and fee. Completing the slider runs an access check,
 * compares the loaded balance with the amount plus fee, signs with the wallet's private key and
 * sends the transaction. The hash is optionally posted to a submit URL before a success animation
 * reports it through the callback. The shared `data` must be set with `setData` before the view is
 * created, and its gas limit and gas price are rewritten along the way.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.service.networkApi.dynamicLink.ValidatorActions
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.zoidpay.zoidpaywallet.R
import androidx.core.content.ContextCompat
import androidx.transition.Slide
import com.afollestad.materialdialogs.MaterialDialog
import app.chain.service.MessageSigner
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import app.candidate.detail.RawTransactionViewModel
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.interact.WalletService
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.grantland.widget.AutofitTextView
import java.math.BigDecimal
import java.math.BigInteger

class SignTxFragment : BaseFragment() {
    /**
     * Receives the outcome; it is only assigned by `Factory.create`, so a fragment built another
     * way reports nothing.
     */
    private var callback: Callback? = null

    private var messageSigner: MessageSigner? = null
    private var walletService: WalletService? = null
    private val tomoBlackApi = TomoBlackApi()

    /**
     * The transaction being signed; `gasLimit` is replaced by the estimate and `gasPrice` may be
     * raised in `setContent`, and the balance check and signing both read those updated values.
     */
    private var data: RawTransactionViewModel? = null

    interface Callback {
        fun onSigned(message: String)
        fun onCancel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sign_tx, container, false)
    }

    /**
     * Non-cancelable dialog listing the transaction description; its only button ends the flow
     * through `onCancel`.
     */
    private fun showTxErrorDialog() {
        if (!this.isAdded) {
            return
        }
        val dialog = MaterialDialog(context!!)
        dialog.title(R.string.err_estimated_fail_2, null)
        dialog.message(null, data?.describe(), null)
        dialog.cancelable(false)
        dialog.positiveButton(R.string.close, null) {
            callback?.onCancel()
        }
        dialog.show()
    }

    private fun showConfirmation() {
        // The sheet gets the same `data` object, so it shows the estimated gas limit and any
        // raised gas price.
        val dialog = RawTransactionDetailSheet.newInstance(data!!)
        dialog.show(childFragmentManager, "z")
    }

    private fun loadBalance() {
        val builder = MessageSignerBuilder()
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        // The balance is stored in the message view's tag as a `BigInteger` and read back by
        // `checkBalanceAndSign`; on error the tag is never set.
        builder.buildClient()
            .getAccountBalance(walletService!!.selectedWalletAddress, null)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                requireView().findViewById<FontText>(R.id.txtMessage).text = getString(R.string.loading)
            }
            .doOnSuccess {
                if (!this.isAdded) {
                    return@doOnSuccess
                }
                AppLogger.debug("calculateBalance: $it")
                requireView().findViewById<FontText>(R.id.txtMessage).tag = it
                requireView().findViewById<FontText>(R.id.txtMessage)
                    .text =
                    String.format(getString(R.string.your_balance), EthConverter.INSTANCE.formatWei(it, 6))
            }
            .onErrorReturn {
                if (this.isAdded) view?.findViewById<FontText>(R.id.txtMessage)?.text = getString(R.string.error3)
                BigInteger.ZERO
            }
            .subscribe()
    }

    private fun estimateGas() {
        val builder = MessageSignerBuilder()
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        // The call is made with the high constant gas limit as a ceiling, and the emitted value
        // becomes the transaction's gas limit in `onGasEstimated`.
        builder.buildClient()
            .deployContract(
                walletService!!.selectedWalletAddress,
                data!!.address,
                EthConverter.INSTANCE.ethToWei(data!!.amount).toBigInteger(),
                data!!.gasPrice.toBigInteger(),
                AppConstants.INSTANCE.highGasLimit.toBigInteger(),
                data!!.method,
                data!!.params
            )
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                AppLogger.debug("calculateGas: start ")
                requireView()
                    .findViewById<LinearLayout>(R.id.containerLoading)
                    .visibility = View.VISIBLE
            }
            .doOnSuccess {
                if (!this.isAdded) {
                    return@doOnSuccess
                }
                AppLogger.debug("calculateGas: doOnSuccess $it ")
                onGasEstimated(it)
            }
            .onErrorReturn {
                AppLogger.debug("calculateGas: onErrorReturn $it ")
                showEstimateError(it)
                BigInteger.ZERO
            }
            .subscribe()
    }

    private fun verifyAndSign() {
        // A true result goes straight to the balance check. On false the slider is restored, and
        // `onActivityResult` with the same request code and `RESULT_OK` continues the flow later.
        if (AccessGuard.instance.startGatewayWithCode(context as BaseActivity, 4892)) {
            checkBalanceAndSign()
        } else {
            if (!this.isAdded) {
                return
            }
            requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.VISIBLE
            requireView().findViewById<TWSlider>(R.id.slideToAct).bringToFront()
            requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
        }
    }

    private fun checkBalanceAndSign() {
        try {
            // If the balance has not loaded, the tag is null and this cast throws, which lands in
            // the catch below and resets the slider.
            val balance = requireView().findViewById<FontText>(R.id.txtMessage).tag as BigInteger
            val currentPriceInWei = BigDecimal(balance)
            // The amount is in coins; the balance and the fee are in wei.
            val valueInWei = EthConverter.INSTANCE.ethToWei(data!!.amount)
            // Balance minus fee compared with the value. For example, a balance of 1,000,000 wei,
            // gas limit 21,000 and gas price 40 wei gives a fee of 840,000 and leaves 160,000, so
            // any value above 160,000 wei makes `compare` negative.
            val compare: Int = currentPriceInWei.subtract(data!!.gasLimit.multiply(data!!.gasPrice)).compareTo(valueInWei)
            if (compare < 0) {// Balance is not enough
                requireView().findViewById<FontText>(R.id.txtMessage).text = getString(R.string.insufficient_amount)
                requireView().findViewById<FontText>(R.id.txtMessage).setTextColor(ContextCompat.getColor(context!!, R.color.cff3b30))
                requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.VISIBLE
                requireView().findViewById<TWSlider>(R.id.slideToAct).bringToFront()
                requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
            } else {// Balance is OK
                executeTransaction()
            }
        } catch (e: Exception) {
            AppLogger.error(e)
            Toaster.show(e.localizedMessage)
            requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.VISIBLE
            requireView().findViewById<TWSlider>(R.id.slideToAct).bringToFront()
            requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
        }
    }

    /**
     * The private key arrives through a callback; everything that needs it, including call-data
     * encoding and sending, happens inside `onSuccess`.
     */
    private fun executeTransaction() {
        WalletSecretInteract().getPrivateKey("", object : Repository.Callback<StringBuilder> {
            override fun onSuccess(result: StringBuilder?) {
                // Encode function
                val builder1 = MessageSignerBuilder()
                builder1.setNetwork(NetworkConfig.accessor.getProvider())
                // Encodes the method name and parameters into the call data that the transaction
                // carries to the contract address.
                val data1 = builder1.buildClient()
                    .encodeFunctionCall(data!!.method,data!!.params)

                // Sign
                val builder = MessageSignerBuilder()
                builder.setNetwork(NetworkConfig.accessor.getProvider())
                // Uses the estimated gas limit, not the high ceiling used for estimation, and the
                // gas price as possibly raised in `setContent`.
                builder.buildClient()
                    .sendTransaction(result.toString(),data!!.address,EthConverter.INSTANCE.ethToWei(data!!.amount).toBigInteger(),data!!.gasPrice.toBigInteger(),data!!.gasLimit.toBigInteger(),data1)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        AppLogger.debug("executeTransaction: start ")
                        // Hides the slider while sending, so it cannot be slid again until an
                        // error path restores it.
                        requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.containerSending).bringToFront()
                    }
                    .doOnSuccess {
                        if (!this@SignTxFragment.isAdded) {
                            return@doOnSuccess
                        }
                        postToUrl(it)
                    }
                    .onErrorReturn {
                        // The "0x" fallback only ends the stream; nothing downstream uses it.
                        showSignError(it)
                        "0x"
                    }
                    .subscribe()

                // The key string was already built from the builder when the call arguments were
                // evaluated, so clearing the builder here does not affect the request.
                result?.clear()
            }

            override fun onError(error: Exception) {
                AppLogger.error(error)
                // Switches to the UI thread before touching views, and checks that the fragment is
                // still attached.
                activity?.runOnUiThread {
                    if (!this@SignTxFragment.isAdded) {
                        return@runOnUiThread
                    }
                    Toaster.show(error.localizedMessage)
                    requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.VISIBLE
                    requireView().findViewById<TWSlider>(R.id.slideToAct).bringToFront()
                    requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
                }
            }
        })
    }

    private fun loadContractInfo() {
        // The contract name is only decoration for the label; when the API returns nothing, the
        // method name is shown alone.
        tomoBlackApi.getContractInfo(data!!.address)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                requireView().findViewById<FontText>(R.id.txtContractName).text = this.getString(R.string.loading)
            }
            .doOnNext {
                if (!this.isAdded) {
                    return@doOnNext
                }
                if (it != null) {
                    requireView().findViewById<FontText>(R.id.txtContractName).text =
                        java.lang.String.format(getString(R.string.contract_and_function_2), it.name, data!!.method)
                } else {
                    requireView().findViewById<FontText>(R.id.txtContractName).text = data!!.method
                }
            }
            .onErrorReturn {
                requireView().findViewById<FontText>(R.id.txtContractName).text = getString(R.string.error3)
                null
            }
            .doOnError {
                requireView().findViewById<FontText>(R.id.txtContractName).text = getString(R.string.error3)
            }
            // RxJava refuses the null fallback above, so the error ends here instead of crashing.
            .subscribe({}, { AppLogger.logException(it) })
    }

    /**
     * Offers two ways out: close, which cancels the whole flow, or a second dialog with the
     * transaction details.
     */
    private fun showEstimateError(it: Throwable) {
        if (!this.isAdded) {
            return
        }
        val dialog = MaterialDialog(context!!)
        dialog.title(R.string.error3, null)
        dialog.message(null, String.format(getString(R.string.err_estimated_fail),it.localizedMessage,data?.describe()), null)
        dialog.cancelable(false)
        dialog.positiveButton(R.string.close, null) {
            callback?.onCancel()
        }
        dialog.negativeButton(R.string.err_estimated_fail_2, null) {
            dialog.dismiss()
            showTxErrorDialog()
        }
        dialog.show()
    }

    /**
     * The only path that fills the screen; `setContent` runs only after a successful estimate.
     */
    private fun onGasEstimated(it: BigInteger) {
        if (!this.isAdded) {
            return
        }
        requireView()
            .findViewById<LinearLayout>(R.id.containerLoading)
            .visibility = View.GONE
        data!!.gasLimit = BigDecimal(it)
        setContent()
    }

    private fun showSignSuccess(txHash: String) {
        try {
            if (!this.isAdded) {
                return
            }
            requireView().findViewById<RelativeLayout>(R.id.containerSignMsgSuccess).visibility = View.VISIBLE
            // Fires the callback when the animation progress reads exactly "1.0", which is its end
            // value, so the caller hears of success only after the animation finishes.
            requireView().findViewById<LottieAnimationView>(R.id.lottieSignSuccess).addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
                if (animation.getAnimatedValue().toString() == "1.0") {
                    callback?.onSigned(txHash) // call back
                }
            })
            requireView().findViewById<LottieAnimationView>(R.id.lottieSignSuccess).playAnimation()
        } catch (e: Exception) {
        }
    }

    /**
     * Toasts the error and gives the slider back so the user can retry; exceptions here are
     * swallowed.
     */
    private fun showSignError(it: Throwable) {
        try {
            if (!this.isAdded) {
                return
            }
            Toaster.show(it.localizedMessage!!)
            requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.VISIBLE
            requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
        } catch (e: Exception) {
        }
    }

    private fun postToUrl(txHash: String) {
        // Without a submit URL the success screen is shown at once. With one, success is shown
        // whether or not the post works, since the transaction was already sent and the hash is
        // known.
        if (data!!.submitUrl.length > 0) {
            val action = ValidatorActions()
            action.sendRawTransaction(data!!.submitUrl,
                walletService!!.selectedWalletAddress,
                txHash
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    AppLogger.debug("postToUrl: start ")
                }
                .doOnNext {
                    if (!this.isAdded) {
                        return@doOnNext
                    }
                    AppLogger.debug("postToUrl: doOnSuccess $it ")
                    showSignSuccess(txHash)
                }
                .onErrorReturn {
                    AppLogger.debug("postToUrl: onErrorReturn $it ")
                    showSignSuccess(txHash)
                    JsonObject()
                }
                .doOnError {
                    AppLogger.debug("postToUrl: doOnError $it ")
                    showSignSuccess(txHash)
                }
                .subscribe()
        } else {
            showSignSuccess(txHash)
        }
    }

    /**
     * Runs only after gas estimation and starts both the balance load and the contract info load;
     * any exception is logged and the rest of the setup is skipped.
     */
    private fun setContent() {
        try {
            if (data == null) {
                return
            }
            loadBalance()
            // The message row is hidden when the message is empty.
            requireView().findViewById<FontText>(R.id.txtTxMessage).visibility = if (data!!.message.length > 0) View.VISIBLE else View.GONE
            requireView().findViewById<FontText>(R.id.txtTxMessage)
                .text = data?.message
            requireView().findViewById<FontText>(R.id.txtContractAddress)
                .text = data?.address
            // Hide or show amount
            if (data!!.amount > BigDecimal.ZERO) {
                requireView().findViewById<CardView>(R.id.containerAmount)
                    .visibility = View.VISIBLE
                requireView()
                    .findViewById<AutofitTextView>(R.id.txtTokenAmount)
                    .text = EthConverter.INSTANCE.formatDecimal(data!!.amount, 8)
                requireView()
                    .findViewById<AutofitTextView>(R.id.txtTokenAmount).tag = data!!.amount
            } else {
                requireView().findViewById<CardView>(R.id.containerAmount)
                    .visibility = View.GONE
            }

            loadContractInfo()

            // Raise gas price to the minimum
            val constants = AppConstants.INSTANCE
            // The gas price is floored at the default before the fee is shown. Because this
            // mutates `data`, the later balance check and the sent transaction use the raised
            // price.
            if (data!!.gasPrice < BigDecimal(constants.defaultGasPrice)) {
                data!!.gasPrice = BigDecimal(constants.defaultGasPrice)
            }
            AppLogger.debug("setContent: $data")
            // Show fee
            requireView().findViewById<FontText>(R.id.txtFee)
                .text = EthConverter.INSTANCE.weiToEth(data!!.gasLimit.multiply(data!!.gasPrice)).toPlainString()

            requireView().findViewById<FontText>(R.id.txtDetail)
                .setOnClickListener { view ->
                    showConfirmation()
                }
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    /**
     * Must be called before the view is created, because `onViewCreated` starts gas estimation
     * with `data!!`.
     */
    fun setData(txData: RawTransactionViewModel) {
        data = txData
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug("onActivityResult SignMessageFragment $requestCode $resultCode")
        when (requestCode) {
            // Matches the request code passed to `AccessGuard` in `verifyAndSign`; only
            // `RESULT_OK` continues to the balance check.
            4892 -> {
                if (resultCode == Activity.RESULT_OK) {
                    checkBalanceAndSign()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Returns the slider to its start position when the screen comes back into view.
        requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        messageSigner = MessageSignerBuilder().apply {
            setContext(context!!)
        }.buildSigner()
        walletService = WalletInteract()
        // Starts the flow; the rest of the content is filled only after this estimate succeeds.
        estimateGas()

        // The only trigger for signing; each completed slide runs the access check again.
        requireView().findViewById<TWSlider>(R.id.slideToAct).setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
            override fun onSlideComplete(view: TWSlider) {
                AppLogger.debug("Yeah Yeah")
                verifyAndSign()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Sets the callback and a slide-in from the bottom; the transaction must still be supplied
         * with `setData`.
         */
        fun create(callback: Callback) : SignTxFragment {
            val fragment = SignTxFragment()
            fragment.callback = callback
            fragment.enterTransition = Slide(Gravity.BOTTOM)
            return fragment
        }
    }
}
