/*
 * Base for masternode vote screens. It shows the candidate's name and address, the entered amount,
 * a wallet balance streamed from an Ethereum client, and a fee equal to the configured gas price
 * times a fixed high gas limit, converted from wei. The candidate fields are read each time a
 * balance value arrives, so setCandidateInfo has to run before then for them to appear. Finishing
 * the slide swaps the slider for a progress bar and passes through an access gate with request
 * code 4893. The subclass's submitVote then runs, either straight away or from onActivityResult.
 * The outcome comes back through onReceiveTxStatus, which logs an analytics event and then either
 * plays a success animation or restores the slider.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R
import app.analytics.events.EventNames
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.chain.web3.client.Web3Client
import app.config.store.RealAppConfigRepository
import app.eth.util.EthConverter
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_vote_masternode.*
import java.math.BigDecimal
import java.math.BigInteger
import org.json.JSONObject

/**
 * Contains shared logic for voting on a masternode.
 * Handles balance display, slider interaction, and access checks.
 * Subclasses provide the specific vote action and the done message.
 */
abstract class VoteMasternodeFragment : BaseFragment() {
    /**
     * This is assigned only by setCandidateInfo. Until then the name and address views are given
     * null text.
     */
    protected var candidate: CandidateDetail? = null
        private set

    /**
     * When set, this is told when the success animation reaches its end.
     */
    protected var listener: VoteMasternodeFragment.VoteListener? = null

    /**
     * This is the text shown for the amount, while amountDecimal holds the same value as a number.
     * setCandidateInfo sets both together.
     */
    protected var amount: String = ""
        private set

    protected var amountDecimal: BigDecimal = BigDecimal.ZERO
        private set

    /**
     * A new client is built in every onViewCreated, for subclasses to send the vote with.
     */
    protected var web3: Web3Client? = null
        private set

    /**
     * This holds the configured gas price string read in onViewCreated. For example, a price of
     * 1000000000 wei times a gas limit of 21000 shows 0.000021.
     */
    protected var gasLimit: String = ""

    /**
     * This is built on the first balance fetch and needs context, so it must not be touched before
     * the fragment is attached. It supplies watchBalance.
     */
    private val web3Lazy: EthereumClient by lazy {
        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        builder.buildClient()
    }

    /**
     * This supplies the selected wallet address for the balance stream and is replaced in
     * onViewCreated.
     */
    private var balance = WalletInteract()

    /**
     * This holds the balance subscription, so that onDestroyView can stop later emissions from
     * reaching views that are gone.
     */
    private val disposables = CompositeDisposable()

    fun setCandidateInfo(model: CandidateDetail, amount: String, amountBD: BigDecimal) {
        this.candidate = model
        this.amount = amount
        this.amountDecimal = amountBD
    }

    // --- Abstract: subclasses differ here ---
    protected abstract fun submitVote()
    protected abstract fun getDoneMessage(): String

    // --- Shared lifecycle ---

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        web3 = builder.buildWeb3Client()
        balance = WalletInteract()
        loadCandidateData()
        gasLimit = RealAppConfigRepository(null).gasPrice
        // BigDecimal throws here if the configured gas price is not numeric, before the slide
        // listener below is attached.
        txtFee.text = EthConverter.INSTANCE.weiToEth(BigDecimal(gasLimit).multiply(AppConstants.INSTANCE.highGasLimit)).toPlainString()

        slideToAct.setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
            override fun onSlideComplete(view: TWSlider) {
                // The slider is swapped for the progress bar before the gate, so it cannot be slid
                // again while the vote is pending.
                toggleSlideProgress()
                checkPermissionAndSubmit()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The slider is reset on every return, for example from the gate's activity, so it is not
        // left at its completed position.
        slideToAct.reset()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vote_masternode, container, false)
    }

    // --- Shared logic ---

    protected fun loadCandidateData() {
        // The fetch needs context and views, so it is skipped while detached. Failures in building
        // the stream are only logged.
        if (!isAdded) return
        try {
            fetchBalanceAndDisplay()
        } catch (e: Exception) {
            AppLogger.error("setContent: $e")
        }
    }

    private fun fetchBalanceAndDisplay() {
        try {
            // Every balance emission redraws the whole header, with the balance shown to 4
            // decimals. Errors are shown in a toast, and the empty error handler in subscribe ends
            // the stream instead of raising an error.
            disposables.add(web3Lazy.watchBalance(balance.selectedWalletAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    txtMessage.text = getString(R.string.loading)
                }
                .doOnNext { total: BigInteger ->
                    if (isAdded) {
                        // The isAdded check above drops emissions that arrive after the fragment
                        // has left its activity.
                        val formatted = EthConverter.INSTANCE.weiToEthDecimal(total)
                        AppLogger.debug("IActionView > setContent > 95: $candidate")
                        txtCandidateName.text = candidate?.name
                        txtCandidateAddress.text = candidate?.address
                        setTokenAmount(amount)
                        txtMessage.text = String.format(getString(R.string.your_balance), EthConverter.INSTANCE.formatBigDecimalValue(formatted, 4))
                        adjustTokenUnitMargin()
                    }
                    AppLogger.debug("HomePresenter > fetchAllData > 180: $total")
                }
                .doOnError { exception ->
                    AppLogger.error("HomePresenter > fetchAllData > 182: ${exception.localizedMessage}")
                    Toaster.show(exception.localizedMessage)
                }
                .subscribe({ }, { }))
        } catch (e: Throwable) {
            // This catches failures while the chain is set up, such as an error while building
            // web3Lazy.
            Toaster.show(e.localizedMessage)
        }
    }

    private fun adjustTokenUnitMargin() {
        try {
            val bounds = Rect()
            txtTokenAmount.paint.getTextBounds(txtTokenAmount.text.toString(), 0, txtTokenAmount.text.length, bounds)
            val layoutParams = txtTokenUnit.layoutParams as RelativeLayout.LayoutParams
            // The margin is half the measured text width plus 10 px, so a 120 px wide amount gives
            // a margin of 70.
            layoutParams.marginStart = (bounds.width() / 2) + 10
            txtTokenUnit.layoutParams = layoutParams
        } catch (e: Exception) {
            AppLogger.exception(e)
        }
    }

    private fun setTokenAmount(amount: String) {
        // Full opacity is restored in case the layout starts the amount faded.
        txtTokenAmount.alpha = 1F
        txtTokenAmount.text = amount
        adjustTokenUnitMargin()
    }

    protected fun toggleSlideProgress() {
        if (!isAdded) return

        // The result depends on current visibility, so each call flips the state. The slide and a
        // failed gate are meant to be paired calls.
        if (slideToAct.visibility == View.VISIBLE) {
            slideToAct.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
        } else {
            slideToAct.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            slideToAct.reset()
        }
    }

    private fun checkPermissionAndSubmit() {
        // 4893 is the request code checked again in onActivityResult
        if (AccessGuard.instance.startGatewayWithCode(context as BaseActivity, 4893)) {
            submitVote()
        } else if (!isAdded) {
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug("onActivityResult VoteMasternodeFragment $requestCode $resultCode")
        if (requestCode == 4893 && resultCode == Activity.RESULT_OK) {
            submitVote()
        } else {
            // Any other result, including a cancelled gate, toggles the progress bar back to the
            // slider.
            toggleSlideProgress()
        }
    }

    private fun showTransactionSuccess(txHash: String) {
        try {
            val params = JSONObject()
            // If context is null this returns early, skipping both the event and the UI.
            params.put("address", AppPreferences.init(context ?: return).getActiveWallet())
            params.put("tx_hash", txHash)
            // If amplitude is null, no event is logged.
            with(EventNames.Companion) { amplitude?.logEvent(txSuccess, params) }

            if (!isAdded) return

            containerSignMsgSuccess.visibility = View.VISIBLE
            txtMessageDone.text = getDoneMessage()
            lottieSuccess.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener {
                // The animated value is compared as the text "1.0", which is the end of the
                // animation's progress, to notify the listener.
                if (it.animatedValue.toString() == "1.0") {
                    listener?.onAnimationEnd()
                }
            })
            lottieSuccess.playAnimation()
        } catch (e: Exception) {
            // failures while reporting or showing the result are ignored
        }
    }

    private fun showTransactionError(exception: Throwable) {
        try {
            val params = JSONObject()
            // As on the success path, if context is null this returns before logging or touching
            // views.
            params.put("address", AppPreferences.init(context ?: return).getActiveWallet())
            params.put("errorMsg", exception.localizedMessage)
            with(EventNames.Companion) { amplitude?.logEvent(txError, params) }

            if (!isAdded) return

            Toaster.show(exception.localizedMessage)
            slideToAct.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            // The slider is raised above its siblings so that it is visible and usable again.
            slideToAct.bringToFront()
            slideToAct.reset()
        } catch (e: Exception) {
            // failures while reporting or showing the error are ignored
        }
    }

    fun onReceiveTxStatus(txId: String, status: String) {
        AppLogger.debug("onReceiveTxStatus: $status")
        // "0x1" is the success value of an Ethereum receipt status. Any other string, including
        // "0x0" or an empty one, is treated as an error.
        if (status == "0x1") {
            showTransactionSuccess(txId)
        } else {
            showTransactionError(Exception(getString(R.string.error)))
        }
    }

    // --- Listener interface ---

    interface VoteListener {
        /**
         * A subclass may use this to report the hash of a submitted transaction. onAnimationEnd is
         * called from the success animation listener.
         */
        fun onTransactionHash(hash: String)
        fun onAnimationEnd()
    }

}
