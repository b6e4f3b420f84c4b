/*
 * Turns a CandidateDetail into the short set of values shown for one candidate row: name, capacity
 * text, status text, and a colour and dot chosen from the running state. Everything is set once in
 * the initializer. Because no Context is passed in, string resources come from the application
 * instance.
 */
package app.candidate.detail

import app.eth.util.EthConverter
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R

class CandidateItemViewModel(val candidateDetail: CandidateDetail, val createdAt: Long) {
    var name: String = ""
        private set

    var dotDrawable: Int? = 0
        private set

    var runningStatus: String? = ""
        private set

    var runningStatusColor: Int? = 0
        private set

    var capacityText: String? = ""
        private set

    init {
        name = if (candidateDetail.name != null) candidateDetail.name!! else MainApplication.getInstance().getString(R.string.unknown)
        // Passes 0 to formatWeiString, where the detail view model passes 3.
        capacityText = EthConverter.INSTANCE.formatWeiString(candidateDetail.capacity, 0)
        // First "|"-separated part of the status, lower-cased
        runningStatus = try {
            candidateDetail.status?.split("|")?.get(0)?.toLowerCase()
        } catch (ignored: Throwable) {
            candidateDetail.status
        }

        // Same mapping as the detail screen: green for running, yellow for slow, red for either
        // stopped spelling, and white otherwise.
        when (candidateDetail.runningStatus) {
            "running" -> {
                runningStatusColor = R.color.c4cd964
                dotDrawable = R.drawable.ic_dot_green
            }
            "slow" -> {
                runningStatusColor = R.color.ff9500
                dotDrawable = R.drawable.ic_dot_yellow

            }
            "stopped", "stoped" -> {
                runningStatusColor = R.color.cff3b30
                dotDrawable = R.drawable.ic_dot_red
            }
            else -> {
                runningStatusColor = R.color.c_white
                dotDrawable = R.drawable.ic_dot_white

            }
        }
    }
}
