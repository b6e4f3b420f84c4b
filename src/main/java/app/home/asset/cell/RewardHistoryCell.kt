/*
 * Shows one reward in a history list, using the reward detail layout but labelling the row by date
 * according to the given period. Diffing rests only on longId, so a model with a changed amount
 * but the same longId is reported as unchanged and not rebound. Binding ignores the payload
 * argument and stores the holder. It then renders getItem() inside runOnUiThread and attaches a
 * tap handler that forwards the item to the optional listener.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import app.candidate.detail.RewardViewModel
import app.wallet.util.AppConstants.ChartPeriod
import app.wallet.util.DateUtils
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

/**
 * listener may be null, in which case taps do nothing. period picks the label format, and a null
 * or unlisted period leaves txtName with whatever text it already had.
 */
class RewardHistoryCell constructor(item: RewardViewModel,
                                    val listener: OnRewardClickListener?, val period: ChartPeriod?) : SimpleCell<RewardViewModel> (item), Updatable<Any?> {
    private var holder: SimpleViewHolder? = null

    override fun getLayoutRes(): Int {
        return R.layout.item_reward_detail_2
    }

    override fun getChangePayload(item: Any?): Any {
        val rewardViewModel = item as RewardViewModel
        prepareItem(rewardViewModel)
        return rewardViewModel
    }

    /**
     * Throws ClassCastException when newItem is not a RewardViewModel.
     */
    override fun areContentsTheSame(newItem: Any?): Boolean {
        val rewardViewModel = newItem as RewardViewModel
        return isSameItem(rewardViewModel)
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, item: Any?) {
        this.holder = holder
        bindContent(context)
    }

    open fun prepareItem(newItem: RewardViewModel): Any {
        return newItem
    }

    open fun isSameItem(newItem: RewardViewModel): Boolean {
        return newItem.longId == getItem().longId
    }

    /**
     * Receiver for row taps, called from the itemContainer touch handler that bindContent
     * installs.
     */
    interface OnRewardClickListener {
        fun onItemClick(reward: RewardViewModel)
    }

    private fun bindContent(context: Context) {
        val act = context as BaseActivity
        act.runOnUiThread {

            holder!!.containerView.findViewById<FontText>(R.id.txtAmount).apply {
                this.text = getItem().amount
            }

            // amountColor must parse with Color.parseColor, or this throws
            // IllegalArgumentException.
            holder!!.containerView.findViewById<FontText>(R.id.txtAmount).setTextColor(Color.parseColor(getItem().amountColor))

            // The row label is formatted according to the chart period.
            when(period) {
                // Daily and weekly rows share one label: rewardedAt passed through formatDateLong.
                ChartPeriod.DAILY, ChartPeriod.WEEKLY -> {
                    holder!!.containerView.findViewById<FontText>(R.id.txtName).apply {
                        this.text = with(DateUtils.Companion) { formatDateLong(getItem().reward.rewardedAt) }
                    }
                }

                // Example: epoch 42 gives "#42 - " followed by rewardedAt formatted with the
                // pattern HH:mm dd/MM.
                ChartPeriod.EPOCH -> {
                    holder!!.containerView.findViewById<FontText>(R.id.txtName).apply {
                        this.text = "#" + getItem().reward.epoch + " - " + with(DateUtils.Companion) { formatTimestamp(getItem().reward.rewardedAt, "HH:mm dd/MM", 1000L) }
                    }
                }

                // Monthly rows show only month and year, so rewards in the same month get
                // identical labels.
                ChartPeriod.MONTHLY -> {
                    holder!!.containerView.findViewById<FontText>(R.id.txtName).apply {
                        this.text = with(DateUtils.Companion) { formatTimestamp(getItem().reward.rewardedAt, "MM-yyyy", 1000L) }
                    }
                }

                ChartPeriod.YEARLY -> {
                    holder!!.containerView.findViewById<FontText>(R.id.txtName).apply {
                        this.text = with(DateUtils.Companion) { formatTimestamp(getItem().reward.rewardedAt, "yyyy", 1000L) }
                    }
                }

                else -> {
                }
            }

            // setOnTouchListener replaces any earlier listener, so a recycled view does not keep
            // the handler from its previous bind.
            holder!!.containerView.findViewById<LinearLayout>(R.id.itemContainer).apply {
                this.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        // getItem() is evaluated at tap time, so the callback gets whatever item the
                        // cell holds then.
                        listener?.onItemClick(getItem())
                    }
                }))
            }
        }
    }
}
