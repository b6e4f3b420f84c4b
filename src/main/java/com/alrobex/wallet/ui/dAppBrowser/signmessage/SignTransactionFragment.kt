/*
 * Shows a dApp's transaction request full-screen, fills in gas and fee figures, and signs and
 * reports the transaction once the user slides to confirm. After the view is created, estimateGas
 * fetches the gas price and a gas-limit estimate together, and onGasEstimated stores them and
 * calls setViews, which fills the labels and starts loadTokenBalance. Sliding leads through
 * checkPermissionAndBalance and checkBalance to createAction, or through onActivityResult when a
 * REQUEST_CODE result arrives with RESULT_OK. createAction signs with the stored gasPrice and
 * gasLimit, and the outcome reaches the SignCallback through onFailure or, after the success
 * animation, onSuccess. The slider listener is attached only in setViews, after the gas values are
 * stored, and balance stays ZERO until loadTokenBalance succeeds, which fails the strict
 * comparison in checkBalance for any non-negative total.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import androidx.transition.Slide
import com.airbnb.lottie.LottieAnimationView
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.custom.view.TWSlider
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import com.zoidpay.zoidpaywallet.R
import trust.core.entity.Address
import trust.core.entity.Transaction
import java.math.BigInteger
import java.math.BigInteger.ZERO
import java.net.URL
import org.json.JSONObject

/**
 * Holds one pending transaction request; its state lives in instance fields set by newInstance and
 * by the asynchronous loaders.
 */
class SignTransactionFragment : BaseFragment() {
    /**
     * Receives the outcome: onSuccess or onFailure after signing, and onLoading from the close
     * button, the error view's cancel button and confirm.
     */
    private  var callback: SignCallback? = null
    private  var transaction: Transaction? = null
    /**
     * Initial state of the auto-confirm switch; setViews copies it into switcherAutoConfirm, and
     * the close button passes this value to onLoading unchanged.
     */
    private  var autoConfirm: Boolean =  false

    /**
     * Built on first use by createAction, estimateGas or loadTokenBalance with the same builder
     * steps, then reused by all three.
     */
    private  var client: EthereumClient? = null
    /**
     * Both hold their defaults until onGasEstimated replaces them; createAction signs with these
     * values, and setViews and checkBalance compute the fee from them.
     */
    private  var gasPrice: BigInteger = ZERO
    private  var gasLimit: BigInteger = AppConstants.INSTANCE.highGasLimit.toBigInteger()
    private  var walletManager = WalletInteract()
    /**
     * Active wallet balance in wei as read by loadTokenBalance; stays ZERO until that succeeds and
     * is set back to ZERO on error.
     */
    private  var balance = ZERO
    /**
     * Page address of the requesting dApp, shown in the labels through getHostName.
     */
    private  var url = ""

    companion object {
        /**
         * Passed to AccessGuard and matched in onActivityResult to recognise the gateway's result.
         */
        val REQUEST_CODE = 4445
        fun newInstance(transaction: Transaction,  url: String, callback: SignCallback, autoConfirm: Boolean) : SignTransactionFragment {
            val mf = SignTransactionFragment()

            mf.enterTransition = Slide(80)
            mf.exitTransition = Slide(80)

            // The request data is assigned straight onto the new instance's fields, and every
            // later step reads it from there.
            mf.transaction = transaction
            mf.callback = callback
            mf.autoConfirm = autoConfirm
            mf.url = url
            return mf
        }
    }

    /**
     * When startGatewayWithCode returns true, the balance check runs at once; otherwise this
     * method does nothing more, and a result for REQUEST_CODE is handled in onActivityResult.
     */
    private fun checkPermissionAndBalance(){
        if(AccessGuard.instance.startGatewayWithCode(context as BaseActivity,
                        REQUEST_CODE)){
            checkBalance()
        } else {
            if(!isAdded) return
        }
    }

    private fun checkBalance(){
        try {
            // Fee plus the transferred value must stay below the balance
            val gasPrice = gasLimit.multiply(this.gasPrice)
            AppLogger.info("checkBalance: ${transaction}")
            // Example: gasLimit 21000 and gasPrice 1000000000 wei give a fee of 21000000000000
            // wei; with a value of 1000000000000000 the total is 1021000000000000, and a balance
            // exactly equal to it is still rejected because the comparison is strict.
            val newAmount = gasPrice + (transaction?.value ?: ZERO)
            if(balance > newAmount) {
                createAction()
            } else {
                Toaster.show("Insufficient balance!")
                // Swaps the progress bar back to a fresh slider, undoing the swap made when the
                // slide completed.
                resetSlider()
            }
        } catch(e: Exception){
            AppLogger.error("checkBalance: $e")
        }
    }

    /**
     * Signs the stored transaction with the wallet's private key and the gas values from
     * onGasEstimated, then reports through onSigned or callback.onFailure. Reached from
     * checkBalance, or from onActivityResult without a balance check.
     */
    private fun createAction() {

        if(client == null){
            val builder = MessageSignerBuilder()
            builder.setContext(context!!)
            builder.setNetwork(NetworkConfig.accessor.getProvider())
            client = builder.buildClient()
        }


        WalletSecretInteract().getPrivateKey("",
                object : Repository.Callback<StringBuilder> {
                    override fun onSuccess(privateKey: StringBuilder?) {
                        // signTransaction returns a Triple whose first element is 1 on success;
                        // its second element is what onSigned passes to onSuccess, or the message
                        // of the exception given to onFailure.
                        val result = client!!.signTransaction(privateKey.toString(),transaction!!.recipient.toString(),
                                transaction?.value ?: ZERO,
                                gasPrice, gasLimit,
                                transaction!!.payload, true);

                        AppLogger.info("createAction: ${result.first}")

                        if(result.first != 1) callback?.onFailure(transaction!!, java.lang.Exception(result.second))
                        else onSigned(result)
                        // The key is not kept in memory after signing
                        privateKey?.clear()
                    }

                    // A key lookup failure restores the slider before reporting, and reports only
                    // when a transaction is set.
                    override fun onError(exception: Exception) {
                        resetSlider()
                        transaction?.let { callback?.onFailure(it, exception) }
                    }
                });
    }

    /**
     * Requests the current gas price and a gas-limit estimate from the active wallet's address and
     * combines them with zip, so onGasEstimated runs once both have arrived; the loading view
     * shows meanwhile. The retry button in showNotFound runs this again.
     */
    private fun estimateGas()  {
        AppLogger.info("estimateGas call: ")
        // The local copy lets the nullable field be used as non-null below; without a transaction
        // nothing is requested.
        val transaction = this@SignTransactionFragment.transaction ?: return

        try {
            if(client == null){
                val builder = MessageSignerBuilder()
                builder.setContext(context!!)
                builder.setNetwork(NetworkConfig.accessor.getProvider())
                client = builder.buildClient()
            }

            val getGasPrice = client!!.getGasPrice()
            // Zero values in transaction.gasPrice and transaction.gasLimit fall back to AppConstants
            // defaults, and a missing recipient or payload becomes an empty string. A missing active wallet throws here
            // and is only logged by the catch below.
            val estimateGasLimit = client!!.estimateGas(walletManager.getActiveWallet(true)?.address!!,
                    transaction.recipient?.toString() ?: "", transaction.value ?: ZERO,
                    transaction.gasPrice.takeIf { it != ZERO }  ?: BigInteger(AppConstants.INSTANCE.defaultGasPrice),
                    transaction.gasLimit.takeIf { it != 0L }?.toBigInteger() ?: AppConstants.INSTANCE.lowGasLimit.toBigInteger(),transaction.payload ?: "")

            // The zip combiner runs ahead of observeOn, so it may not be on the main thread;
            // onGasEstimated posts its own work to the UI thread. If either request fails, no gas
            // values are stored and the error view offers a retry.
            Observable.zip(getGasPrice.toObservable(),
                    estimateGasLimit.toObservable(), BiFunction<BigInteger, BigInteger, Unit> {
                res, res2 ->
                onGasEstimated(res, res2)

            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        AppLogger.info("estimateGas start: ")
                        showLoading()
                    }
                    .doOnError {
                        hideLoading()
                        showNotFound(it.localizedMessage)
                        AppLogger.info("estimateGas error: ${it.localizedMessage}")

                    }
                    .subscribe({ }, { })

        } catch (e: Exception){
            AppLogger.error("estimateGas: ${ e.localizedMessage}")
        }
    }


    private fun getHostName() : String {
        return try {
            URL(url).host
        } catch (e: Exception){
            url
        }
    }

    /**
     * Reads the active wallet's balance, stores it for checkBalance, and shows it in txtMessage
     * formatted to four decimals. setViews calls this at its end, so the balance is read again
     * after every gas estimate.
     */
    private fun loadTokenBalance()  {

        if(client == null){
            val builder = MessageSignerBuilder()
            builder.setContext(context!!)
            builder.setNetwork(NetworkConfig.accessor.getProvider())
            client = builder.buildClient()
        }

        client!!.getAccountBalance(walletManager.getActiveWallet(true)?.address!!, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    showLoading()
                }

                .doOnSuccess { b ->
                    balance = b

                    view!!.findViewById<FontText>(R.id.txtMessage).text =
                            String.format(getString(R.string.your_balance),
                            EthConverter.INSTANCE.formatWei(b,4))

                    hideLoading()


                }
                .doOnError {
                    hideLoading()
                    showNotFound(it.localizedMessage)
                    AppLogger.info("getTokenBalance error: ${it.localizedMessage}")
                    balance = ZERO
                }
                .onErrorReturn(Function<Throwable, BigInteger> {
                    ZERO
                } )

                .subscribe()
    }


    /**
     * Places the unit label relative to the amount text: marginStart becomes half the measured
     * text width plus 10 pixels, so a width of 120 gives 70. Assigning layoutParams again makes
     * the view lay out with the new margin.
     */
    private fun adjustAmountMargin(){
        try
        {
            val bounds = Rect()
            requireView().findViewById<FontText>(R.id.txtTokenAmount).paint.getTextBounds(
                    requireView().findViewById<FontText>(R.id.txtTokenAmount).text.toString(),0,
                    requireView().findViewById<FontText>(R.id.txtTokenAmount).text.length,bounds)

            val tokenUnitParams = requireView().findViewById<FontText>(R.id.txtTokenUnit).layoutParams
                    as RelativeLayout.LayoutParams

            tokenUnitParams.marginStart = (bounds.width() / 2) + 10
            requireView().findViewById<FontText>(R.id.txtTokenUnit).layoutParams = tokenUnitParams

        }catch (e: Exception){
            AppLogger.logException(e)
        }
    }

    private fun hideLoading(){
        // The loading helpers check isAdded because asynchronous callbacks can arrive after the
        // fragment is detached.
        if(!isAdded) return
        try {
            requireView().findViewById<LinearLayout>(R.id.containerLoading).visibility = View.GONE
        } catch (e: Exception){
            AppLogger.error("hideLoading: $e")
        }
    }

    /**
     * Called from the zip combiner with the network gas price and the estimated limit; it stores
     * both and refreshes the views, which also reloads the balance.
     */
    private fun onGasEstimated(gPrice: BigInteger, gLimit: BigInteger) {

        requireActivity().runOnUiThread {
            gasLimit = gLimit
            gasPrice = gPrice

            AppLogger.info("onGasEstimated: ${transaction!!.gasLimit} $gasLimit")
            if (transaction != null) {
                // The estimate is raised to transaction.gasLimit when it falls below it. For
                // example, an estimate of 50000 with 60000 gives 60000, while an estimate of 70000
                // stays 70000.
                val minGasLimit = BigInteger.valueOf(transaction!!.gasLimit)
                if (minGasLimit > gasLimit)
                    gasLimit = BigInteger.valueOf(transaction!!.gasLimit)
            }


            setViews()
        }

    }

    /**
     * Logs a confirmed txCreate event, shows the success overlay and plays its animation;
     * onSuccess then receives the transaction, the signer's second value and the switch state at
     * that moment.
     */
    private fun onSigned(it: Triple<Int, String, Any?>) {
        try {
            requireActivity().runOnUiThread {
              val jsonData = JSONObject()
                jsonData.put("type", "Confirmed")
                // The analytics event is sent before the isAdded check, so it is logged even when
                // the view is gone.
                with(EventNames.Companion) { amplitude?.logEvent(txCreate, jsonData) }
                if(!isAdded) return@runOnUiThread
                requireView().findViewById<RelativeLayout>(R.id.containerSignMsgSuccess).visibility = View.VISIBLE
                // Report the result once the success animation has finished
                requireView().findViewById<LottieAnimationView>(R.id.lottieSuccess).addAnimatorUpdateListener {
                    valueAnimator: ValueAnimator ->
                    if(valueAnimator.animatedValue.toString() == "1.0") {
                        callback?.onSuccess(transaction!!,
                            it.second,
                            requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked)
                    }
                }

                requireView().findViewById<LottieAnimationView>(R.id.lottieSuccess).playAnimation()
            }

        }catch(e: Exception){
            AppLogger.error("SignTransactionFragment > onSigned > 350: ${e.localizedMessage}")
        }
    }

    /**
     * Reports onLoading with the switch state as the user left it; the cancel button of the error
     * view calls this.
     */
    fun confirm(){
        callback?.onLoading(requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked)
    }

    /**
     * Fills the request details from transaction and the stored gas values, wires the slider and
     * starts loadTokenBalance, all posted to the UI thread.
     */
    private fun setViews(){
        if(!isAdded) return

        try {
            requireActivity().runOnUiThread {

                // A null recipient hides the row, and Address.EMPTY is shown as a contract
                // creation.
                if(transaction?.recipient != null){
                    requireView().findViewById<FontText>(R.id.txtRecipientAddress).text =
                        if(transaction?.recipient == Address.EMPTY)
                            "Contract Creation"
                        else
                            transaction?.recipient.toString()

                    requireView().findViewById<LinearLayout>(R.id.containerRecipientAddress).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.containerRecipientAddress).visibility = View.GONE
                }

                if(transaction?.value != null){
                    requireView().findViewById<LinearLayout>(R.id.containerAmount).visibility = View.VISIBLE
                    requireView().findViewById<FontText>(R.id.txtTokenAmount).text = EthConverter.INSTANCE.formatWei(transaction!!.value, 4)
                    requireView().findViewById<FontText>(R.id.txtTokenAmount).setTextColor(
                            ContextCompat.getColor(context!!, R.color.c_black))
                    requireView().findViewById<FontText>(R.id.txtTokenAmount).alpha = 1f
                    adjustAmountMargin()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.containerAmount).visibility = View.GONE
                }

                requireView().findViewById<LinearLayout>(R.id.containerTransactionMessage).visibility = View.GONE

                requireView().findViewById<FontText>(R.id.txtAutoConfirmLabel1).text = String.format(
                        getString(R.string.request_from),
                        getHostName())

                requireView().findViewById<FontText>(R.id.txtAutoConfirmSubLabel).text = String.format(
                        getString(R.string.this_window_will_not_display_until), getHostName())

                requireView().findViewById<Switch>(R.id.switcherAutoConfirm).isChecked = autoConfirm
                AppLogger.info("SignTransactionFragment > setViews: ${transaction?.gasPrice} ${gasPrice} ${gasLimit}")
                // The fee is gasPrice times gasLimit in wei, for example 1000000000 × 21000 =
                // 21000000000000, converted to ether; toPlainString keeps small fees out of
                // exponent notation.
                requireView().findViewById<FontText>(R.id.txtFee).text =
                        EthConverter.INSTANCE.weiToEthDecimal(gasPrice.multiply(gasLimit)).toPlainString()


                // Completing the slide first calls resetSlider, which swaps the slider for the
                // progress bar; a later resetSlider on insufficient balance, a key error or a
                // non-OK gateway result swaps them back.
                requireView().findViewById<TWSlider>(R.id.slideToAct).setOnSlideCompleteListener( object : TWSlider.OnSlideCompleteListener {
                    override fun onSlideComplete(view: TWSlider) {
                        resetSlider()
                        checkPermissionAndBalance()
                    }

                } )

                loadTokenBalance()
            }

        } catch(e: Exception){
            AppLogger.error("e: $e")
        }
    }

    private fun showLoading(){
        if(!isAdded) return
        try {
            requireView().findViewById<LinearLayout>(R.id.containerLoading).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.loadingProgressbar).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.containerNotFound).visibility = View.GONE
        } catch (e: Exception){
            AppLogger.error("showLoading: $e")
        }
    }

    /**
     * Reuses the loading container as an error panel: the container stays visible, the spinner is
     * hidden and the message is shown. Retry runs gas estimation again, and Cancel reports
     * onLoading through confirm.
     */
    private fun showNotFound(message: String){
        if(!isAdded) return
        try {

            AppLogger.info("SignTransactionFragment > showNotFound > 156: $message")
            requireView().findViewById<LinearLayout>(R.id.containerLoading).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.loadingProgressbar).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.containerNotFound).visibility = View.VISIBLE
            requireView().findViewById<FontText>(R.id.txtNotFoundMsg).text =
                    String.format(getString(R.string.error_when_generating_transaction_info), message)

            requireView().findViewById<TWButton>(R.id.btnRetry).setOnClickListener {
                showLoading()
                estimateGas()
            }

            requireView().findViewById<TWButton>(R.id.btnCancel).setOnClickListener {
                confirm()
            }

        } catch (e: Exception){
            AppLogger.error("showNotFound: $e")
        }
    }

    /**
     * Toggles between the slider and the progress bar instead of setting a fixed state, so calls
     * must alternate: the first hides the slider, and the next shows it again, reset to its start.
     */
    private fun resetSlider(){
        if(!isAdded) return
        requireActivity().runOnUiThread{
            if (requireView().findViewById<TWSlider>(R.id.slideToAct).visibility == View.VISIBLE){
                requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.progressBar).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TWSlider>(R.id.slideToAct).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<TWSlider>(R.id.slideToAct).reset()
            }
        }
    }

    /**
     * A RESULT_OK for REQUEST_CODE goes straight to createAction, skipping checkBalance; any other
     * request or result code restores the slider.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.info("onActivityResult VoteMasternodeFragment $requestCode $resultCode")
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            createAction()
        }else {
            resetSlider()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sign_transaction_full_screen, container, false)
    }

    /**
     * The close button reports onLoading with the initial autoConfirm value rather than the switch
     * state, and gas estimation starts as soon as the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            callback?.onLoading(autoConfirm)
        }
        AppLogger.info("SignTransactionFragment > onViewCreated: ${transaction?.recipient}")
        estimateGas()
    }

}
