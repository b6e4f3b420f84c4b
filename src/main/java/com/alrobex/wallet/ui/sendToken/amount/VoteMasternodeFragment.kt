/*
 * Confirms a vote, unvote or withdraw action for a masternode candidate when the user completes a
 * slide gesture. create sets the callback and gasLimit, and setVoteParams supplies the action,
 * candidate, amount, submit URL and optional block and index before the view exists. onViewCreated
 * builds the encoder, fills the labels and starts a balance watch, which shows the balance and fee
 * and arms the slider. Completing the slide runs validateBalance, which checks the balance once
 * and then either signs directly or waits for onActivityResult through ensurePermissionThenSign.
 * signMessage reads the private key, encodes a transaction for the action and posts it through
 * submitSigned; on success an animation plays, and its end calls the callback.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.chain.service.AbiEncoder
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.config.store.RealAppConfigRepository
import app.eth.util.EthConverter
import app.navigation.AccessGuard
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.custom.view.TWSlider
import com.alrobex.wallet.service.networkApi.dynamicLink.ValidatorActions
import com.zoidpay.zoidpaywallet.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import androidx.transition.Slide
import kotlinx.android.synthetic.main.fragment_vote_masternode.*

class VoteMasternodeFragment : BaseFragment() {

    // Set only by create, and showSignSuccess calls it with !!, so an instance must come from
    // create before a success animation can finish.
    private var callback: VoteCallback? = null
    // Built in onViewCreated; signMessage calls it with ?., so before then every encode yields
    // null and the action only logs an error.
    private var voteService: AbiEncoder? = null
    private val dynamicLinkService = ValidatorActions()
    private val wallet = WalletInteract()
    // Lazy, so context!! is first read in fetchAllData after attachment; it serves the continuous
    // balance watch, separate from balanceService, which does the one-shot check.
    private val client: EthereumClient by lazy {
        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        builder.buildClient()
    }
    // Expected to be "vote", "unvote" or "withdraw"; any other value passes validateBalance, but
    // signMessage matches no branch and submits nothing.
    private var action: String = ""
    private var candidateAddress: String = ""
    private var candidateName: String = ""
    // An ether amount as a decimal string, converted with ethToWei for signing and balance checks,
    // and sent unconverted to the submit endpoints.
    private var amount: String = ""
    private var gasLimit: String = ""
    private var balanceService: EthereumClient? = null
    // Disposed in onDestroyView so balance updates stop writing to views that no longer exist.
    private var balanceWatch: Disposable? = null
    private var submitURL: String = ""
    private var blockNumber: String = ""
    // blockNumber and index are read only by the withdraw branch, which parses both with
    // toBigInteger, so a withdraw needs integer strings in both.
    private var index: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_vote_masternode, container, false)

    override fun onResume() {
        super.onResume()
        // Returns the slider to its start each time the fragment resumes, for example after the
        // gateway activity closes.
        slideToAct.reset()
    }

    override fun onDestroyView() {
        balanceWatch?.dispose()
        balanceWatch = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val builder = MessageSignerBuilder()
        builder.setContext(context!!)
        builder.setNetwork(NetworkConfig.accessor.getProvider())
        // The encoder comes from buildWeb3Client, while the balance clients come from buildClient
        // on the same builder setup.
        voteService = builder.buildWeb3Client()

        // set validator info
        txtCandidateName.text = candidateName
        txtCandidateAddress.text = candidateAddress

        // amount
        setTokenAmount(amount)

        // set balance
        fetchAllData()
    }

    // Measures the drawn width of the amount text with its own paint and sets the unit label's
    // start margin to half that width plus 10, so a text 80 pixels wide gives a margin of 50; any
    // exception is only logged.
    private fun alignUnitToAmount() {
        try {
            val bounds = Rect()
            val paint: TextPaint = txtTokenAmount.paint
            val fAmt: String =  txtTokenAmount.text.toString()
            val len = txtTokenAmount.text.length
            paint.getTextBounds(fAmt, 0, len, bounds)

            // The cast throws if the unit label's parent is not a RelativeLayout, and the catch
            // below logs it.
            var layoutParams: RelativeLayout.LayoutParams  = txtTokenUnit.layoutParams as RelativeLayout.LayoutParams;
            layoutParams.marginStart = (bounds.width() / 2) + 10;
            txtTokenUnit.layoutParams = layoutParams
        } catch (e: Exception) {
            AppLogger.e(e)
        }
    }

    /**
     * Interface to signing communication
     */
    interface VoteCallback {
        fun onComplete()
    }

    companion object Factory {
        fun create(cb: VoteCallback): VoteMasternodeFragment {
            val instance = VoteMasternodeFragment()
            instance.callback = cb
            instance.enterTransition = Slide(80)
            // gasLimit is filled from the config's gasPrice. Every fee calculation here multiplies
            // it by AppConstants.INSTANCE.highGasLimit.
            instance.gasLimit = RealAppConfigRepository(null).gasPrice
            return instance
        }
    }

    // Must be called before the view is created, because onViewCreated reads candidateName,
    // candidateAddress and amount only once.
    fun setVoteParams(action: String, candidateAddress: String, candidateName: String, amount: String, submitURL: String, blockNumber: String = "", index: String = "") {
        this.action = action
        this.candidateAddress = candidateAddress
        this.candidateName = candidateName
        this.amount = amount
        this.submitURL = submitURL
        this.blockNumber = blockNumber
        this.index = index
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.debug("onActivityResult VoteMasternodeFragment $requestCode $resultCode")
        // Signs only for the request code that ensurePermissionThenSign passes to AccessGuard, and
        // only when the result is RESULT_OK; any other result leaves the screen as it is.
        if (requestCode == 4893 && resultCode == Activity.RESULT_OK) {
            signMessage()
        }
    }

    private fun signMessage() {
        // Hides the slider on the UI thread, because this method is reached from Rx callbacks as
        // well as from onActivityResult; this blocks a second slide while signing.
        activity?.runOnUiThread(Runnable {
            slideToAct.visibility = View.GONE
        })

        // The key arrives in a StringBuilder so it can be cleared in place once encoding is done.
        WalletSecretInteract().getPrivateKey("", object : Repository.Callback<StringBuilder> {
            override fun onSuccess(secret: StringBuilder?) {
                // sign data
                when (action) {
                    "vote" -> {
                        // The amount goes from ether to wei and then to BigInteger, which drops
                        // any fraction left over; gas price and gas limit come from AppConstants,
                        // not from the gasLimit field.
                        val msgString = voteService?.encodeApprove(secret.toString(), candidateAddress, EthConverter.INSTANCE.ethToWei(amount.toBigDecimal()).toBigInteger(), AppConstants.INSTANCE.defaultGasPrice.toBigInteger(), AppConstants.INSTANCE.highGasLimit.toBigInteger())
                        if (!msgString.isNullOrEmpty()) {
                            submitSigned(dynamicLinkService.vote(submitURL, wallet.getSelectedWalletAddress() ?: "", candidateAddress, amount, msgString))
                        } else {
                            AppLogger.error("NULL SIGN DATA")
                        }
                    }
                    "unvote" -> {
                        val msgString = voteService?.encodeBurn(secret.toString(), candidateAddress, EthConverter.INSTANCE.ethToWei(amount.toBigDecimal()).toBigInteger(), AppConstants.INSTANCE.defaultGasPrice.toBigInteger(), AppConstants.INSTANCE.highGasLimit.toBigInteger())
                        if (!msgString.isNullOrEmpty()) {
                            // Unvote takes the address from readSingle with !!, while vote and
                            // withdraw use the selected wallet address and fall back to "".
                            submitSigned(dynamicLinkService.unvote(submitURL, wallet.readSingle(null, null)?.address!!, candidateAddress, amount, msgString))
                        } else {
                            AppLogger.error("NULL SIGN DATA")
                        }
                    }
                    "withdraw" -> {
                        // Withdraw encodes the block number and index instead of a candidate and
                        // amount; the amount is only passed to the endpoint.
                        val msgString = voteService?.encodeMint(secret.toString(), blockNumber.toBigInteger(), index.toBigInteger(), AppConstants.INSTANCE.defaultGasPrice.toBigInteger(), AppConstants.INSTANCE.highGasLimit.toBigInteger())
                        if (!msgString.isNullOrEmpty()) {
                            submitSigned(dynamicLinkService.withdraw(submitURL, wallet.getSelectedWalletAddress() ?: "", amount, msgString))
                        } else {
                            AppLogger.error("NULL SIGN DATA")
                        }
                    }
                }

                // force destroy
                secret?.clear()
            }

            // A key retrieval failure shows its message and brings the slider back, on the UI
            // thread.
            override fun onError(exception: Exception) {
                activity?.runOnUiThread(Runnable {
                    showSignError(exception)
                })
            }
        })
    }

    // Posts a signed action to the submit URL: its answer shows the success, an error is shown and
    // brings the slider back.
    private fun submitSigned(request: Observable<JsonElement>) {
        // doOnNext sits upstream of onErrorReturn, so the empty JsonObject produced on failure
        // never triggers showSignSuccess; the fallback also keeps the bare subscribe() from
        // getting an error it has no handler for.
        request.doOnNext {
                    AppLogger.debug("signMsg $it")
                    showSignSuccess()
                }
                .onErrorReturn { t: Throwable ->
                    AppLogger.error("signMsg ${t.localizedMessage}")
                    showSignError(t)
                    JsonObject()
                }
                .subscribe()
    }

    private fun ensurePermissionThenSign() {
        // When the gateway returns true, signing starts at once. Otherwise the slider is restored,
        // and signing can still follow through onActivityResult with code 4893.
        if (AccessGuard.instance.startGatewayWithCode(context as BaseActivity, 4893)) signMessage()
        else {
            if (!isAdded) return  // Fragment not attached to an Activity
            slideToAct.visibility = View.VISIBLE
            slideToAct.bringToFront()
            slideToAct.reset()
        }
    }


    private fun showSignSuccess() {
        try {
            if (!isAdded) return  // Fragment not attached to an Activity
            containerSignMsgSuccess.visibility = View.VISIBLE
            // Capitalizes the action's first letter, so "vote" shows as "Vote" followed by the
            // success string.
            txtMessageDone.text = "${action.capitalize()} ${getString(R.string.successfull)}"
            lottieSuccess.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { animator ->
                if (animator.animatedValue.toString() == "1.0") {
                    callback!!.onComplete()
                }
            })
            lottieSuccess.playAnimation()
        } catch (e: java.lang.Exception) {
        }
    }

    private fun showSignError(t: Throwable) {
        try {
            if (!isAdded) return // Fragment not attached to an Activity
            Toaster.show(t.localizedMessage)
            slideToAct.visibility = View.VISIBLE
            slideToAct.bringToFront()
            slideToAct.reset()
        } catch (e: java.lang.Exception) {
        }
    }

    private fun validateBalance() {
        // Hides the slider and shows progress, so the balance is checked only once per slide.
        slideToAct.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // Created on the first slide and reused on later slides.
        if (balanceService == null) {
            val builder = MessageSignerBuilder()
            builder.setContext(context!!)
            builder.setNetwork(NetworkConfig.accessor.getProvider())
            balanceService = builder.buildClient()
        }
        balanceService!!.
                getAccountBalance(wallet.readSingle(null, null)?.address!!, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { balance ->
                    val localBalance = BigDecimal(balance)
                    // Vote needs balance minus fee to cover the amount in wei; with a balance of
                    // 10, a fee of 2 and an amount of 9, 8 < 9 gives the insufficient message.
                    val modLocalBalance = subtractGasAmount(localBalance)
                    val paidAmount = EthConverter.INSTANCE.ethToWei(amount.toBigDecimal())
                    if ((action == "vote") &&(modLocalBalance < paidAmount)) {
                        val errorMessage = getString(R.string.insufficient_amount)
                        showErrorMessage(errorMessage)
                        progressBar.visibility = View.GONE
                        slideToAct.visibility = View.VISIBLE
                        slideToAct.reset()
                    } else {
                        // Unvote and withdraw compare the full balance with the fee only; the
                        // amount is not checked against the balance.
                        if(action == "unvote") {
                            // The fee is gasLimit × AppConstants.INSTANCE.highGasLimit. The same product is
                            // used by subtractGasAmount and shown in txtFee.
                            val gasAmount = gasLimit.toBigDecimal().multiply(AppConstants.INSTANCE.highGasLimit)
                            if(localBalance < gasAmount){
                                val errorMessage = getString(R.string.your_balance_is_not_enough_to_unvote)
                                showErrorMessage(errorMessage)
                                progressBar.visibility = View.GONE
                                slideToAct.visibility = View.VISIBLE
                                slideToAct.reset()
                                return@doOnSuccess
                            }
                        }

                        if(action == "withdraw") {
                            val gasAmount = gasLimit.toBigDecimal().multiply(AppConstants.INSTANCE.highGasLimit)
                            if(localBalance < gasAmount){
                                val errorMessage = getString(R.string.your_balance_is_not_enough_to_withdraw)
                                showErrorMessage(errorMessage)
                                progressBar.visibility = View.GONE
                                slideToAct.visibility = View.VISIBLE
                                slideToAct.reset()
                                return@doOnSuccess
                            }
                        }
                        // After all checks pass, the progress bar stays visible and
                        // ensurePermissionThenSign continues.
                        ensurePermissionThenSign()
                    }
                }
                .doOnError { error ->
                    Toaster.show(error.localizedMessage)
                    // A failed balance fetch shows the error and restores the slider for a retry.
                    progressBar.visibility = View.GONE
                    slideToAct.visibility = View.VISIBLE
                    slideToAct.reset()
                }
                .subscribe({}, {})
    }

    private fun fetchAllData() {
        try {
            // A continuing stream; each emission refreshes the balance text and the fee, and sets
            // the slide listener again.
            balanceWatch = client.watchBalance(wallet.getSelectedWalletAddress())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { txtMessage.text = getString(R.string.loading) }
                    .doOnNext { balance ->
                        if (isAdded) {
                            // Writes only while the fragment is attached, because emissions can
                            // arrive after it has left its activity.
                            txtMessage.text = String.format(getString(R.string.your_balance), EthConverter.INSTANCE.formatWei(balance, 6))

                            // set gas fee
                            val gasPrice = gasLimit.toBigDecimal().multiply(AppConstants.INSTANCE.highGasLimit)
                            txtFee.text = EthConverter.INSTANCE.weiToEth(gasPrice).toPlainString()

                            slideToAct.setOnSlideCompleteListener(object : TWSlider.OnSlideCompleteListener {
                                override fun onSlideComplete(slider: TWSlider) {
                                    validateBalance()
                                }
                            })
                        }

                        AppLogger.debug("HomePresenter > fetchAllData > 180: $balance")
                    }
                    .doOnError {
                        AppLogger.error("HomePresenter > fetchAllData > 182: ${it.localizedMessage}")
                        Toaster.show(it.localizedMessage)
                    }
                    .subscribe({}, {})
        } catch (t: Throwable) {
            Toaster.show(t.localizedMessage)
        }
    }

    private fun showErrorMessage(errorMessage: String) {
        txtMessage.text = errorMessage
        // The error color is set here, and later balance updates that replace the text do not
        // reset it.
        txtMessage.setTextColor(resources.getColor(R.color.cff3b30))
    }

    private fun setTokenAmount(balance: String?) {
        txtTokenAmount.alpha = 1.0f
        txtTokenAmount.text = balance
        alignUnitToAmount()
    }

    private fun subtractGasAmount(modLocalBalance: BigDecimal): BigDecimal {
        // With a balance of 100 and a fee of 30, this returns 70; the result can be negative when
        // the fee exceeds the balance.
        val gasAmount = gasLimit.toBigDecimal().multiply(AppConstants.INSTANCE.highGasLimit)
        return modLocalBalance.subtract(gasAmount)
    }
}
