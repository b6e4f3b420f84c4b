/*
 * Input screen for withdrawing votes from a candidate, built on VoteInputFragment's keyboard and
 * balance handling. onViewCreated stores the candidate's vote capacity in the message view's tag,
 * and validateInput, updateHint and onMaxClicked all read that tag back as the upper limit.
 * Validation first checks that an amount was entered. It then checks, asynchronously, that the
 * balance covers the highest gas fee and that the amount does not exceed the capacity before
 * handing it to the callback.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import android.os.Bundle
import android.view.View
import androidx.transition.Slide
import app.eth.util.EthConverter
import app.config.store.RealAppConfigRepository
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R
import java.math.BigDecimal

class UnvoteInputFragment : VoteInputFragment() {

    // Gas price used to check that the balance covers the unvote fee
    private var amountText: String = ""

    companion object {
        fun newInstance(candidateDetail: CandidateDetail, callback: AmountCallback): UnvoteInputFragment {
            val fragment = UnvoteInputFragment()
            fragment.enterTransition = Slide(80)
            fragment.candidateDetail = candidateDetail
            fragment.amountCallback = callback
            fragment.amountText = RealAppConfigRepository(null).gasPrice
            return fragment
        }
    }

    /**
     * Returns true as soon as an amount is entered; the balance and capacity checks run later in
     * the balance callback, which reports failures through showError and only on success calls
     * onAmountSelected.
     */
    override fun validateInput(): Boolean {
        if (isAmountEmpty()) {
            showError(getString(R.string.please_input_amount))
            return false
        }
        fetchTokenBalance(object : BalanceCallback {
            override fun onBalanceLoaded(balance: BigDecimal) {
                val maxGasFee = (AppConstants.INSTANCE.getHighGasLimit().multiply(BigDecimal(amountText)))

                if (balance.compareTo(maxGasFee) < 0) {
                    showError(getString(R.string.your_balance_is_not_enough_to_unvote))
                    return
                }


                // Grouping commas are stripped before parsing, so "1,000" becomes 1000;
                // onAmountSelected still receives the raw text with its commas.
                val amountStr = requireView().findViewById<FontText>(R.id.txtTokenAmount).text.toString().replace(",", "")
                val amountBigDecimal = BigDecimal(amountStr)
                val amountInWei = EthConverter.INSTANCE.ethToWei(amountBigDecimal)
                // The capacity stored by onViewCreated; an input equal to it passes, only a larger
                // one is rejected.
                val unvoteAmountBigDecimal = requireView().findViewById<FontText>(R.id.txtMessage).tag as BigDecimal
                if (amountInWei.compareTo(unvoteAmountBigDecimal) > 0) {
                    showError(getString(R.string.insufficient_amount))
                    return
                }

                amountCallback?.onAmountSelected(requireView().findViewById<FontText>(R.id.txtTokenAmount).text.toString(), amountInWei)
            }
        })

        return true
    }

    override fun updateHint() {
        val unvoteAmountBigDecimal = requireView().findViewById<FontText>(R.id.txtMessage).tag as BigDecimal
        requireView().findViewById<FontText>(R.id.txtMessage).run {
            // Formats with 3 decimals, as the initial hint in onViewCreated does.
            text = String.format(getString(R.string.maximum_unvote_amount), EthConverter.INSTANCE.formatWeiDecimal(unvoteAmountBigDecimal, 3))
            setTextColor(resources.getColor(R.color.c7B7B7B))
        }
    }

    override fun onMaxClicked() {
        try {
            val unvoteAmountBigDecimal = requireView().findViewById<FontText>(R.id.txtMessage).tag as BigDecimal
            // toPlainString keeps the filled-in text free of exponent notation; any failure, such
            // as a missing tag, is only logged.
            applyInputAmount(EthConverter.INSTANCE.weiToEth(unvoteAmountBigDecimal).toPlainString())
            onAmountChanged(EthConverter.INSTANCE.weiToEth(unvoteAmountBigDecimal))
        } catch (e: Exception) {
            AppLogger.error("onMaxAmountBtnClicked: $e")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val capacity = candidateDetail?.vote?.capacity
        // A null capacity, or one whose text is not a number, falls back to zero.
        val unvoteAmountBigDecimal = try {
            capacity?.toString()?.let {
                BigDecimal(it)
            } ?: BigDecimal.ZERO
        } catch (e: Exception) {
            BigDecimal.ZERO
        }

        view.findViewById<FontText>(R.id.txtMessage).run {
            text = String.format(getString(R.string.maximum_unvote_amount), EthConverter.INSTANCE.formatWeiDecimal(unvoteAmountBigDecimal, 3))
            // Other methods cast this tag back to BigDecimal, so it must be set before they run.
            tag = unvoteAmountBigDecimal
        }

        // Hidden here, so the placeholder that fetchTokenBalance writes into this view is not
        // shown.
        view.findViewById<FontText>(R.id.txtEstimatedVote).visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
