/*
 * Takes the amount of a vote and checks it against the wallet's balance before passing it on. Each
 * balance read through fetchTokenBalance stores its result in balance. The hint shows that
 * balance, max fills the field from it, and validation compares the typed amount with
 * calculateAvailableAmount of it. An accepted amount goes to amountCallback as both the typed text
 * and its wei value.
 */
package com.alrobex.wallet.ui.tomomaster.vote

import android.os.Bundle
import android.view.View
import androidx.transition.Slide
import app.eth.util.EthConverter
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R
import java.math.BigDecimal

/**
 * Amount entry of a vote: the amount plus the highest fee must fit in the balance, and "max" fills
 * in the balance less that fee.
 */
class VoteAmountInputFragment : VoteInputFragment() {

    // The last balance read, in wei; null until the first read arrives.
    private var balance: BigDecimal? = null

    companion object {
        /**
         * The candidate and the callback are set on the new instance's properties before the host
         * shows it.
         */
        fun newInstance(candidateDetail: CandidateDetail, callback: AmountCallback): VoteAmountInputFragment {
            val fragment = VoteAmountInputFragment()
            fragment.enterTransition = Slide(80)
            fragment.candidateDetail = candidateDetail
            fragment.amountCallback = callback
            return fragment
        }
    }

    /**
     * Only the empty case fails at once. Otherwise the answer is true as soon as the balance read
     * starts; the real checks run in the callback, which either shows an error or calls
     * onAmountSelected.
     */
    override fun validateInput(): Boolean {
        if (isAmountEmpty()) {
            showError(getString(R.string.please_input_amount))
            return false
        }
        fetchTokenBalance(object : BalanceCallback {
            override fun onBalanceLoaded(balance: BigDecimal) {
                this@VoteAmountInputFragment.balance = balance
                val amountText = requireView().findViewById<FontText>(R.id.txtTokenAmount).text.toString()
                // Grouping commas are removed before parsing, so "1,250.5" becomes 1250.5 and is
                // then converted to wei.
                val amountInWei = EthConverter.INSTANCE.ethToWei(BigDecimal(amountText.replace(",", "")))
                // Catches amounts such as "0" or "0.00", which pass the empty check.
                if (amountInWei.signum() <= 0) {
                    showError(getString(R.string.please_input_amount))
                    return
                }
                if (amountInWei > calculateAvailableAmount(balance)) {
                    showError(getString(R.string.insufficient_amount))
                    return
                }
                amountCallback?.onAmountSelected(amountText, amountInWei)
            }
        })
        return true
    }

    override fun updateHint() {
        // Until the first read arrives, balance is null and the hint shows zero.
        requireView().findViewById<FontText>(R.id.txtMessage).run {
            text = String.format(getString(R.string.your_balance),
                EthConverter.INSTANCE.formatWeiDecimal(balance ?: BigDecimal.ZERO, 3))
            setTextColor(resources.getColor(R.color.c7B7B7B))
        }
    }

    override fun onMaxClicked() {
        fetchTokenBalance(object : BalanceCallback {
            override fun onBalanceLoaded(balance: BigDecimal) {
                this@VoteAmountInputFragment.balance = balance
                // If the fee exceeds the balance, the available value is negative. Clamping it to
                // zero puts zero in the field instead of a negative amount.
                val available = calculateAvailableAmount(balance).max(BigDecimal.ZERO)
                applyInputAmount(EthConverter.INSTANCE.weiToEth(available).toPlainString())
                updateHint()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontText>(R.id.txtEstimatedVote).visibility = View.GONE
        fetchTokenBalance(object : BalanceCallback {
            override fun onBalanceLoaded(balance: BigDecimal) {
                this@VoteAmountInputFragment.balance = balance
                updateHint()
            }
        })
    }
}
