/*
 * Prepares one withdrawal row: the capacity as formatted wei text, and a status label with its
 * colour resource. Withdrawn and unrecognised statuses share the dimmed white colour. A processing
 * withdrawal also shows its formatted estimateTime duration.
 */
package app.candidate.detail

import app.eth.util.EthConverter
import app.wallet.util.DateUtils
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.model.pojo.reward.WithdrawData
import com.zoidpay.zoidpaywallet.R

class WithdrawItemViewModel(val data: WithdrawData, createdAt: Long) {
    var capacityText: String = "0"
        private set

    var statusLabel: String = ""
        private set

    var statusColor: Int = 0
        private set

    init {
        val context = MainApplication.getInstance()
        capacityText = EthConverter.INSTANCE.formatWeiString(data.capacity, 3)
        // Lower-casing first makes "Withdrawn" and "WITHDRAWN" reach the same branch, and any
        // unmatched value shows the unknown text.
        when (data.status.toLowerCase()) {
            "withdrawn" -> {
                statusLabel = context.getString(R.string.withdrawed).trim()
                statusColor = R.color.c_white_50
            }
            "processing" -> {
                // The label is the trimmed processing text, then " | ", then estimateTime
                // formatted by DateUtils.formatDuration with the application context.
                statusLabel = context.getString(R.string.processing).trim() + " | " + with(DateUtils.Companion) { formatDuration(data.estimateTime, context) }
                statusColor = R.color.ff9500
            }
            "withdrawable" -> {
                statusLabel = context.getString(R.string.ready_to_withdraw).trim()
                statusColor = R.color.c4cd964
            }
            else -> {
                statusLabel = context.getString(R.string.unknown).trim()
                statusColor = R.color.c_white_50
            }
        }
    }
}
