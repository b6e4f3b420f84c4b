/*
 * Decodes the reward row from the arguments with Gson once the view exists, then fills the
 * synthetic views of dialog_reward_detail from it. newInstance is the way in that sets that
 * argument, and the close button only dismisses the dialog.
 */
package com.alrobex.wallet.ui.masterNodeDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.wallet.util.DateUtils
import com.alrobex.wallet.model.pojo.reward.rewardTotal.RewardTotal
import com.google.gson.Gson
import com.zoidpay.zoidpaywallet.R
import kotlinx.android.synthetic.main.dialog_reward_detail.*

/**
 * One reward row in detail: amount, epoch and when it was paid. The row travels as JSON in the
 * arguments, so the dialog survives a re-creation.
 */
class RewardDetailDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_reward_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null reward is stored as the JSON "null", which decodes back to null, so the texts
        // then stay as the layout has them.
        val reward = Gson().fromJson(arguments?.getString(ARG_REWARD), RewardTotal::class.java)
        if (reward != null) {
            // Four decimals in the default locale, e.g. 12.345678 shows as "12.3457" followed by
            // the native unit string.
            txtReward.text = String.format("%.4f %s", reward.reward, getString(R.string.native_unit))
            txtEpoch.text = reward.epoch.toString()
            txtRewardedAt.text = with(DateUtils.Companion) { formatTimestamp(reward.rewardedAt, "MMM dd yyyy HH:mm", 1000L) }
        }
        btnClose.setOnClickListener { dismiss() }
    }

    companion object {
        private const val ARG_REWARD = "reward"

        fun newInstance(reward: RewardTotal?): RewardDetailDialog {
            val dialog = RewardDetailDialog()
            dialog.arguments = Bundle().apply { putString(ARG_REWARD, Gson().toJson(reward)) }
            return dialog
        }
    }
}
