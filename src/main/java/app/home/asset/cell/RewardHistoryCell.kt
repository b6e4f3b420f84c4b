package app.home.asset.cell

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import app.candidate.detail.RewardViewModel
import app.res.ResourceIds
import app.wallet.util.AppConstants.ChartPeriod
import app.wallet.util.DateUtils
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

/**
 * A null listener makes taps do nothing; a null period leaves txtName unchanged.
 */
class RewardHistoryCell constructor(item: RewardViewModel,
                                    val listener: OnRewardClickListener?, val period: ChartPeriod?) : com.jaychang.srv.p.a<RewardViewModel> (item), com.jaychang.srv.l_2 {
    private var holder: com.jaychang.srv.p.b? = null

    override fun e(): Int {
        // Shares its layout with RewardDetailCell, so the same view ids are expected.
        return R.layout.item_reward_detail_2
    }

    override fun a(item: Any?): Any {
        val rewardViewModel = item as RewardViewModel
        prepareItem(rewardViewModel)
        return rewardViewModel
    }

    override fun b(newItem: Any?): Boolean {
        val rewardViewModel = newItem as RewardViewModel
        return isSameItem(rewardViewModel)
    }

    override fun i(holder: com.jaychang.srv.p.b, position: Int, context: Context, item: Any?) {
        this.holder = holder
        bindContent(context)
    }

    open fun prepareItem(newItem: RewardViewModel): Any {
        return newItem
    }

    open fun isSameItem(newItem: RewardViewModel): Boolean {
        // Two cells count as the same row when their longId values match.
        return newItem.longId == c().longId
    }

    interface OnRewardClickListener {
        fun onItemClick(reward: RewardViewModel)
    }

    private fun bindContent(context: Context) {
        // Throws ClassCastException unless the bind context is a BaseActivity.
        val act = context as BaseActivity
        act.runOnUiThread {

            holder!!.a().findViewById<FontText>(ResourceIds.txtAmount).apply {
                this.text = c().amount
            }

            // Throws IllegalArgumentException if amountColor is not a colour string
            // Color.parseColor accepts.
            holder!!.a().findViewById<FontText>(ResourceIds.txtAmount).setTextColor(Color.parseColor(c().amountColor))

            // The row label is formatted according to the chart period.
            when(period) {
                ChartPeriod.DAILY, ChartPeriod.WEEKLY -> {
                    holder!!.a().findViewById<FontText>(ResourceIds.txtName).apply {
                        this.text = DateUtils.formatDateLong(c().reward.rewardedAt)
                    }
                }

                ChartPeriod.EPOCH -> {
                    holder!!.a().findViewById<FontText>(ResourceIds.txtName).apply {
                        // For epoch 42 the label reads "#42 - " followed by the time and day in
                        // "HH:mm dd/MM" form.
                        this.text = "#" + c().reward.epoch + " - " + DateUtils.formatTimestamp(c().reward.rewardedAt, "HH:mm dd/MM", 1000L)
                    }
                }

                ChartPeriod.MONTHLY -> {
                    holder!!.a().findViewById<FontText>(ResourceIds.txtName).apply {
                        this.text = DateUtils.formatTimestamp(c().reward.rewardedAt, "MM-yyyy", 1000L)
                    }
                }

                ChartPeriod.YEARLY -> {
                    holder!!.a().findViewById<FontText>(ResourceIds.txtName).apply {
                        this.text = DateUtils.formatTimestamp(c().reward.rewardedAt, "yyyy", 1000L)
                    }
                }

                else -> {
                }
            }

            holder!!.a().findViewById<LinearLayout>(ResourceIds.itemContainer).apply {
                this.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        // c() is evaluated at tap time, so the callback gets whatever item the
                        // cell holds then.
                        listener?.onItemClick(c())
                    }
                }))
            }
        }
    }
}
