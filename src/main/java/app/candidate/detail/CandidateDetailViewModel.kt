/*
 * Builds display-ready text plus colour and icon resource ids for one candidate's detail screen
 * from a CandidateDetail, all computed once in the initializer. A missing name, address or status,
 * or empty data-center info, falls back to the unknown string resource. Wei amounts go through
 * EthConverter with the tomocap unit appended, and the running state picks a matching colour and
 * dot drawable. Setters are private, so values stay fixed after construction.
 */
package app.candidate.detail

import android.content.Context
import app.eth.util.EthConverter
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.zoidpay.zoidpaywallet.R

class CandidateDetailViewModel(val candidateDetail: CandidateDetail, private val context: Context) {
    var address: String = ""
        private set

    var name: String = ""
        private set

    var dot: Int = 0
        private set

    var runningStatus: String = ""
        private set

    var runningStatusColor: Int = 0
        private set

    var status: String = ""
        private set

    var yourVote: String = ""
        private set

    var capacityLabel: String = ""
        private set

    var capacityText: String = ""
        private set

    var totalRewardText: String = ""
        private set

    var dataCenterInfo: String = ""
        private set

    var capacityKnown = true
        private set

    init {
        // A null address, name or status each falls back to the unknown string rather than being
        // shown as empty.
        address = if (candidateDetail.address != null) candidateDetail.address!! else context.getString(R.string.unknown)
        name = if (candidateDetail.name != null) candidateDetail.name!! else context.getString(R.string.unknown)
        status = if (candidateDetail.status != null) candidateDetail.status!! else context.getString(R.string.unknown)
        // Vote capacity and total capacity are both passed through EthConverter.formatWeiString
        // with argument 3, then the tomocap unit text is appended after a space.
        yourVote = String.format("%s %s", EthConverter.INSTANCE.formatWeiString(candidateDetail.vote.capacity, 3), context.getString(R.string.tomocap))
        capacityLabel = String.format(context.getString(R.string.capacity_2), name)
        capacityText = String.format("%s %s", EthConverter.INSTANCE.formatWeiString(candidateDetail.capacity, 3), context.getString(R.string.tomocap))
        // The reward is printed with six decimals, so a reward of 1.5 becomes 1.500000 followed by
        // the unit.
        totalRewardText = String.format("%.6f %s", candidateDetail.reward?.reward!!, context.getString(R.string.tomocap))
        dataCenterInfo = String.format("%s | %s", candidateDetail.dataCenter, candidateDetail.hardware)
        // Only an exact "0" string for the vote capacity marks it as not known; a value such as
        // "0.0" still counts as known.
        capacityKnown = (candidateDetail.vote.capacity != "0")
        // When data center and hardware are both empty strings the result is " | ", which is
        // replaced with the unknown text on each side.
        if (dataCenterInfo == " | ") {
            dataCenterInfo = context.getString(R.string.unknown) + " | " + context.getString(R.string.unknown)
        }

        // First "|"-separated part of the status, lower-cased
        runningStatus = try {
            candidateDetail.status?.split("|")?.get(0)?.toLowerCase()
        } catch (ignored: Throwable) {
            // Falls back to the raw status; a null status gives the unknown text below.
            candidateDetail.status
        } ?: context.getString(R.string.unknown)

        // Colour and dot come from the runningStatus field, not the status text parsed above:
        // "running" is green, "slow" yellow, either stopped spelling red, and anything else,
        // including null, white.
        when (candidateDetail.runningStatus) {
            "running" -> {
                runningStatusColor = R.color.c4cd964
                dot = R.drawable.ic_dot_green
            }
            "slow" -> {
                runningStatusColor = R.color.ff9500
                dot = R.drawable.ic_dot_yellow

            }
            "stopped", "stoped" -> {
                runningStatusColor = R.color.cff3b30
                dot = R.drawable.ic_dot_red
            }
            else -> {
                runningStatusColor = R.color.c_white
                dot = R.drawable.ic_dot_white

            }
        }
    }

    /**
     * Leaves out address, dataCenterInfo and capacityKnown.
     */
    override fun toString(): String {
        return "CandidateDetailViewModel(candidateDetail=$candidateDetail, name='$name', dot=$dot, runningStatus=$runningStatus, runningStatusColor=$runningStatusColor, status='$status', yourVote='$yourVote', capacityLabel='$capacityLabel', capacityText='$capacityText', totalRewardText='$totalRewardText')"
    }


}
