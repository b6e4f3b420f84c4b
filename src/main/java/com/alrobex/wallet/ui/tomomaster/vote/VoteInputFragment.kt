/*
 * Base fragment for entering a token amount with an in-screen keyboard, leaving validation, hint
 * text and the max button to subclasses. onViewCreated wires the confirm and max buttons and the
 * keyboard. Each keystroke goes through onKeyboardInput, which updates the amount text, realigns
 * the unit label and then asks the subclass to refresh its hint. Subclasses use fetchTokenBalance
 * to read the selected wallet's balance asynchronously and showError to paint the shared message
 * line red.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletInteract
import app.network.NetworkConfig
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.custom.view.TWInScreenKeyboard
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger

abstract class VoteInputFragment : BaseFragment() {

    /**
     * Built lazily in fetchTokenBalance, where the fragment has a context, and reused by later
     * calls.
     */
    private var web3Client: EthereumClient? = null
    private val walletAddressSource = WalletInteract()
    // Gas price used for the fee estimate
    private val networkId = RealAppConfigRepository(null).gasPrice

    interface BalanceCallback {
        fun onBalanceLoaded(balance: BigDecimal)
    }
    
    var amountCallback: AmountCallback? = null
    var candidateDetail: CandidateDetail? = null

    protected abstract fun validateInput(): Boolean
    protected abstract fun updateHint()
    protected abstract fun onMaxClicked()

    // Moves the unit label so it sits right of the centred amount text
    private fun updateTokenUnitPosition() {
        try {
            val bounds = Rect()
            val textPaint: TextPaint = requireView().findViewById<FontText>(R.id.txtTokenAmount).paint
            val text: String = requireView().findViewById<FontText>(R.id.txtTokenAmount).text.toString()
            textPaint.getTextBounds(text, 0, requireView().findViewById<FontText>(R.id.txtTokenAmount).text.length, bounds)

            val params = requireView().findViewById<FontText>(R.id.txtTokenUnit).layoutParams as RelativeLayout.LayoutParams
            // Half the text width plus 10 pixels: a 120-pixel-wide amount puts the unit's start
            // margin at 70.
            params.marginStart = (bounds.width() / 2) + 10
            requireView().findViewById<FontText>(R.id.txtTokenUnit).layoutParams = params
        } catch (e: Exception) {
            AppLogger.exception(e)
        }

    }

    private fun confirmInput() {
        // Only a failed validateInput is handled here; on success the subclass's validation has
        // already started any submission, as UnvoteInputFragment does through AmountCallback.
        if (!validateInput()) {
            return
        }
    }

    private fun setupListeners() {
        requireView().findViewById<TWButton>(R.id.btnConfirm).setOnClickListener{
            confirmInput()
        }
        requireView().findViewById<FontText>(R.id.txtMaxAmount).setOnClickListener{
            onMaxClicked()
        }
        // Aligns the unit label to the initial amount text before any input arrives.
        updateTokenUnitPosition()
        requireView().findViewById<TWInScreenKeyboard>(R.id.inScreenKeyboard).setCallback(object: TWInScreenKeyboard.TextChangeListener {
            override fun onTextChanged(text: String, isBlank: Boolean) {
                onKeyboardInput(text, isBlank)
            }
        })
        requireView().findViewById<TWInScreenKeyboard>(R.id.inScreenKeyboard).setEmptyText("0.0")
    }

    // Balance left after reserving the highest possible gas fee
    protected fun calculateAvailableAmount(currentBalance: BigDecimal): BigDecimal {
        AppLogger.debug("calculateActualAvailableAmount: $currentBalance")
        val gasLimit = AppConstants.INSTANCE.getHighGasLimit()
        // Example: a high gas limit of 200000 and a price string of "25" reserve 5000000, so a
        // balance of 6000000 leaves 1000000; a smaller balance yields a negative result, which is
        // not clamped.
        val maxGasFee = (gasLimit.multiply(BigDecimal(networkId)))
        AppLogger.debug("calculateActualAvailableAmount $maxGasFee")
        val availableAmount = currentBalance.subtract(maxGasFee)
        AppLogger.debug("calculateActualAvailableAmount: $availableAmount")
        return availableAmount
    }

    protected fun isAmountEmpty(): Boolean {
        return requireView().findViewById<TWInScreenKeyboard>(R.id.inScreenKeyboard).isEmpty()
    }

    @SuppressLint("CheckResult")
    protected fun fetchTokenBalance(callback: BalanceCallback?) {
        if (web3Client == null) {
            web3Client = MessageSignerBuilder()
                .also {
                    it.setContext(context!!)
                    it.setNetwork(NetworkConfig.accessor.getProvider())
                }
                .buildClient()
        }
        // Subscribes to balance updates for the selected wallet address; each emitted value is
        // passed to the callback as a BigDecimal.
        web3Client?.watchBalance(walletAddressSource.selectedWalletAddress)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnSubscribe {
                // Runs when the subscription starts, writing a placeholder into the estimate line.
                requireView().findViewById<FontText>(R.id.txtEstimatedVote).text = getString(R.string.calculating_reward)
            }
            ?.doOnNext { balance: BigInteger? ->
                callback?.onBalanceLoaded(BigDecimal(
                balance))
            }
            ?.onErrorReturn { throwable ->
                AppLogger.error("IInputView > getTokenBalanceFromChain: " + throwable.localizedMessage)
                // Errors are logged and replaced by zero after the doOnNext stage, so the callback
                // is not invoked for a failed lookup.
                BigInteger.ZERO
            }
            ?.subscribe()
    }

    protected fun onAmountChanged(amount: BigDecimal) {

    }

    protected fun showError(error: String) {
        requireView().findViewById<FontText>(R.id.txtMessage).run {
            text = error
            // Red marks an error; the subclass's updateHint restores the hint colour on the next
            // keystroke.
            setTextColor(resources.getColor(R.color.cff3b30))
        }
    }

    protected fun applyInputAmount(input: String) {
        try {
            // Parsed first so invalid text throws before any view changes, and only a toast is
            // shown.
            val amount = BigDecimal(input)
            requireView().findViewById<FontText>(R.id.txtTokenAmount).run {
                alpha = 1.0f
                setText(input)
            }
            updateTokenUnitPosition()
            requireView().findViewById<TWInScreenKeyboard>(R.id.inScreenKeyboard).setCurrentText(input)
            onAmountChanged(amount)
        } catch (e: Exception) {
            Toaster.show(getString(R.string.invalid_input))
        }
    }

    open fun onKeyboardInput(input: String, isBlank: Boolean) {
        if (isBlank) {
            requireView().findViewById<FontText>(R.id.txtTokenAmount).run {
                // Dimmed placeholder for an empty field; the amount reported is zero.
                alpha = 0.3f
                text = "0.0"
            }
            updateTokenUnitPosition()
            onAmountChanged(BigDecimal.ZERO)
        } else {
            applyInputAmount(input)
            // applyInputAmount already reported the parsed amount; this reports it again, or zero
            // when the text does not parse.
            kotlin.runCatching {
                BigDecimal(input)
            }.onSuccess {
                onAmountChanged(it)
            }
                .onFailure {
                    onAmountChanged(BigDecimal.ZERO)
                }

        }
        // Runs after every keystroke, blank or not, so the subclass hint replaces any earlier
        // error message.
        updateHint()
    }


    interface AmountCallback {
        fun onAmountSelected(amount: String, amountInWei: BigDecimal)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vote_input_amount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
