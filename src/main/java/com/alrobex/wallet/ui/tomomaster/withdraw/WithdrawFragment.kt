/*
 * Runs the withdraw screen for a master-node reward: it watches the selected wallet's balance,
 * shows the reward amount and the gas fee, and turns a completed slide into a withdraw
 * transaction. A slide goes through checkGasBalance, then ensurePermissionAndSubmit (or
 * onActivityResult after the access screen), then submitWithdraw, which reads the private key and
 * calls the repository's withdraw on a background thread. The gas price in capacity, the data from
 * setWithdrawData and the host callback are shared by all these steps. Build it with create and
 * call setWithdrawData before the user slides, because submitWithdraw reads the block number and
 * index from that data.
 */
package com.alrobex.wallet.ui.tomomaster.withdraw

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.transition.Slide

import com.weldazo.w3jl.service.MasterNodeRepository
import app.chain.service.MessageSignerBuilder
import app.chain.service.TransactionCallback
import com.weldazo.w3jl.service.Web3Repository
import app.eth.util.EthConverter
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.model.pojo.reward.WithdrawData
import app.navigation.AccessGuard
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.AppConstants
import app.wallet.util.Toaster
import com.zoidpay.zoidpaywallet.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_withdraw_tomomaster.*

import org.jetbrains.anko.doAsync
import org.json.JSONObject

import java.math.BigDecimal
import java.math.BigInteger

class WithdrawFragment : BaseFragment() {
    /**
     * The host receives the transaction hash once the withdraw is sent, and onWithdrawComplete
     * once the success animation reaches its end.
     */
    interface WithdrawCallback {
        fun onTransactionSent(txHash:String)
        fun onWithdrawComplete()
    }
    /**
     * Holds the reward to withdraw: capacity is shown as the amount, and blockNumber and index are
     * passed to withdraw. It stays null until setWithdrawData is called.
     */
    private var withdrawData:WithdrawData?=null
    // a receipt status of "0x1" means the transaction succeeded
    fun onReceiveTxStatus(txId: String, status: String) {
        AppLogger.debug("onReceiveTxStatus: $status")
        // Any status other than exactly "0x1" goes to reportError, which shows a toast and brings
        // the slider back.
        if (status == "0x1"){
            showSuccess(txId)
        }else{
            reportError(Exception(getString(R.string.error)))
        }
    }

    /**
     * Set only by create.
     */
    private var callback: WithdrawCallback?=null
    /**
     * Built in onViewCreated and cast to MasterNodeRepository in submitWithdraw.
     */
    private var repository: Web3Repository?= null

    /**
     * Built on first use in fetchAllData, with the same network provider as repository, so it
     * needs the fragment to be attached to a context.
     */
    private val web3j by lazy {
        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        builder.buildClient()
    }
    /**
     * Gas price as a decimal string, multiplied by highGasLimit to get a fee that weiToEth treats
     * as wei. For example, 200000 × 250000000 = 5e13 wei, which shows as 0.00005.
     */
    private var capacity = ""
    /**
     * Kept so that onDestroyView can stop the balance stream.
     */
    private var balanceWatch: Disposable? = null

    private val walletManager =
        WalletInteract()

    companion object {

        fun create(callback: WithdrawCallback): WithdrawFragment {
            val fragment = WithdrawFragment()
            fragment.callback = callback
            fragment.enterTransition = Slide(80)
            // The gas price is read once here and then used for the fee text, the balance check
            // and the withdraw call.
            fragment.capacity = RealAppConfigRepository(null).getGasPrice()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_withdraw_tomomaster, container, false)
    }

    override
    fun onResume() {
        super.onResume()
        // Puts the slider back at its start whenever the screen returns, for example after the
        // access screen closes.
        slideToAct.reset()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated( view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        repository = builder.buildRepository()
        fetchAllData()
    }

    @SuppressWarnings("CheckResult")
    private fun fetchAllData() {
        try {
            // Each balance emission redraws the balance, amount and fee, and sets up the slide
            // listener again.
            balanceWatch = web3j.watchBalance(walletManager.getSelectedWalletAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    txtMessage.text = getString(R.string.loading)
                }
                .doOnNext { result ->
                    if (isAdded) {
                        val etherAmount = EthConverter.INSTANCE.weiToEthDecimal(result)
                        txtMessage.text = String.format(
                            getString(R.string.your_balance),
                            EthConverter.INSTANCE.formatBigDecimalValue(etherAmount, 4)
                        )
                        // The amount shown is the reward capacity, not the balance; while
                        // withdrawData is null, displayTokenAmount returns without changing
                        // anything.
                        displayTokenAmount(withdrawData?.capacity)
                        txtFee.text = EthConverter.INSTANCE.weiToEth(
                            AppConstants.INSTANCE.highGasLimit.multiply(
                                BigDecimal(capacity)
                            )
                        ).toPlainString()
                        // A new listener is set on every emission and replaces the previous one,
                        // so one slide starts one check.
                        slideToAct.setOnSlideCompleteListener(object
                            : TWSlider.OnSlideCompleteListener {
                            override fun onSlideComplete(view: TWSlider) {
                                // Hides the slider and shows progress before the network check
                                // starts.
                                toggleSlider()
                                checkGasBalance()
                            }
                        })
                    }
                    AppLogger.debug("HomePresenter > fetchAllData > 180: $result")
                }
                .doOnError(FetchErrorHandler)
                .subscribe({ }, { })
        } catch (e: Throwable) {
            Toaster.show(e.localizedMessage)
        }
    }
    /**
     * Logs the failure and shows its message as a toast.
     */
    private object FetchErrorHandler : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            AppLogger.error("HomePresenter > fetchAllData > 182: ${e.localizedMessage}")
            Toaster.show(e.localizedMessage)
        }
    }

    private fun ensurePermissionAndSubmit(){
        // A true result continues at once. Otherwise a screen is started, and its result comes
        // back to onActivityResult under the same request code.
        val permissionChecked = AccessGuard.instance.startGatewayWithCode(
            context as BaseActivity,
            4894
        )
        if (permissionChecked){
            submitWithdraw()
        }else{
            if (!isAdded) return
            // While the access screen is open, the slider is shown again in place of the progress
            // bar.
            slideToAct.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            slideToAct.reset()
        }
    }
    private fun submitWithdraw(){
        try {
            slideToAct.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // The key comes back as a StringBuilder so it can be wiped after use.
            WalletSecretInteract().getPrivateKey("", object : Repository.Callback<StringBuilder> {
                override fun onSuccess(result: StringBuilder?) {
                    // doAsync moves the withdraw call off the main thread.
                    doAsync {
                        (repository as MasterNodeRepository).withdraw("$result", BigInteger.valueOf(withdrawData?.blockNumber?.toLong()!!), BigInteger.valueOf(withdrawData?.index?.toLong()!!), BigInteger(capacity), AppConstants.INSTANCE.highGasLimit.toBigInteger(), object: TransactionCallback{
                            override fun onSuccess(txId: String) {
                                AppLogger.debug("VOTE CREATE: $txId ")
                                // The host gets the hash now; the success view appears only after
                                // the host calls onReceiveTxStatus.
                                callback?.onTransactionSent(txId)
                            }

                            override fun onError(e: Exception) {
                                AppLogger.debug("VOTE ERROR: $e ")
                                reportError(e)
                            }
                        })
                        // wipe the key material once the transaction has been handed over
                        result?.clear()
                    }
                }

                override fun onError(exception: Exception) {
                    // The key could not be read: report it and bring the slider back.
                    reportError(exception)
                }
            })
        } catch (e: Exception) {
            AppLogger.error("createAction: $e")
        }
    }

    private fun checkGasBalance(){
        // The wallet's balance must cover highGasLimit × capacity. For example, a balance of 4e13
        // wei against a fee of 5e13 wei reports a gas error.
        web3j.getAccountBalance(walletManager.getActiveWallet(true)?.address!!, null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess{
                if (it < AppConstants.INSTANCE.highGasLimit.multiply(
                        BigDecimal(capacity)).toBigInteger()){
                    reportError(Exception(getString(R.string.you_do_not_have_enough_tomo_to_pay_the_gas)))
                }else{
                    ensurePermissionAndSubmit()
                }
            }
            .onErrorReturn {
                // a failed balance lookup is treated as a zero balance
                if (BigInteger.ZERO < AppConstants.INSTANCE.highGasLimit.multiply(
                        BigDecimal(capacity)).toBigInteger()){
                    reportError(Exception(getString(R.string.you_do_not_have_enough_tomo_to_pay_the_gas)))
                }else{
                    ensurePermissionAndSubmit()
                }
                return@onErrorReturn BigInteger.ZERO

            }
            .subscribe()
    }

    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug("onActivityResult SignMessageFragment $requestCode $resultCode")
        // Only RESULT_OK with the request code used in ensurePermissionAndSubmit continues to
        // submitWithdraw; other results do nothing here.
        if (requestCode == 4894) {
            if (resultCode == Activity.RESULT_OK) {
                submitWithdraw()

            }
        }
    }

    private fun adjustUnitMargin()
    {
        try{
            // place the unit label just beside the centred amount text
            val bounds = android.graphics.Rect()
            val paint = txtTokenAmount.paint
            val text = txtTokenAmount.text.toString()
            paint.getTextBounds(text, 0, txtTokenAmount.text.length, bounds)
            val lP = txtTokenUnit.layoutParams as RelativeLayout.LayoutParams
            // The amount text is centred, so half its measured width moves the unit to its edge.
            // For example, text 120 px wide gives a margin of 70.
            lP.marginStart = (bounds.width() / 2) +10
            txtTokenUnit.layoutParams = lP

        } catch (e: Exception){
            AppLogger.exception(e)
        }
    }

    private fun showSuccess(txHash: String) {
        try {

            // The analytics event is logged before the isAdded check, so it is sent even when the
            // view is gone.
            val obj = JSONObject()
            obj.apply {
                put("address", AppPreferences.init(context!!).getActiveWallet())
                put("tx_hash", txHash)
            }
            with(EventNames.Companion) { amplitude?.logEvent(txSuccess, obj) }

            if (!isAdded) return
            containerSignMsgSuccess.visibility = View.VISIBLE
            txtMessageDone.text = getString(R.string.withdraw_successfull)
            animationDone.apply {
                addAnimatorUpdateListener {
                    // The listener runs on every frame; the host is told only when the animated
                    // value reads "1.0", at the end of the animation.
                    if (it.animatedValue.toString() == "1.0") {
                       callback!!.onWithdrawComplete()
                    }
                }
                playAnimation()
            }
        } catch (e: Exception) {
            // errors while showing the result are ignored
        }
    }
    private fun reportError(e: Throwable) {
        try {
            // The failure is logged to analytics with the wallet address before any view is
            // touched.
            val obj = JSONObject()
            obj.apply {
                put("address", AppPreferences.init(context!!).getActiveWallet())
                put("errorMsg", e.localizedMessage)
            }
            with(EventNames.Companion) { amplitude?.logEvent(txError, obj) }

            if (!isAdded) return
            Toaster.show(e.localizedMessage)
            // toggleSlider flips the current state. After a slide the slider is hidden, so this
            // brings it back and resets it.
            toggleSlider()
        } catch (e: Exception) {
            // errors while reporting are ignored
        }
    }

    private fun displayTokenAmount(amount: String?) {
        try {
            if (!isAdded) return
            amount ?: return
            txtTokenAmount.alpha = 1f
            // The wei string is formatted to 4 decimals before the unit label is moved next to it.
            txtTokenAmount.text = EthConverter.INSTANCE.formatWeiString(
                amount,
                4
            )
            adjustUnitMargin()
        } catch (e: Exception) {
        }
    }

    private fun toggleSlider(){
        if (!isAdded) return
        // Visibility of the slider decides the direction: a visible slider gives way to the
        // progress bar, and otherwise the slider returns reset.
        if (slideToAct.visibility == View.VISIBLE){
            slideToAct.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        }else{
            slideToAct.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            slideToAct.reset()
        }
    }
    fun setWithdrawData(data: WithdrawData){
        // Nothing is redrawn here; the amount appears on the next balance emission.
        this.withdrawData = data
    }
    override fun onDestroyView() {
        // The stream is disposed before super so that no later emission writes to views that have
        // been destroyed.
        balanceWatch?.dispose()
        balanceWatch = null
        super.onDestroyView()
    }
}
