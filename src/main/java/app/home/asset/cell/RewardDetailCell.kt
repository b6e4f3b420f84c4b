/*
 * Shows one reward line in the item_reward_detail_2 layout: a name and an amount tinted with the
 * model's colour. Diffing treats two models as the same item when longId matches, and as unchanged
 * only when name, amount and amountColor also match. On bind the payload argument is ignored, and
 * bindContent renders getItem() through the activity's runOnUiThread.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.graphics.Color
import app.candidate.detail.RewardViewModel
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

class RewardDetailCell constructor(item: RewardViewModel) : SimpleCell<RewardViewModel> (item), Updatable<Any?> {
    private var holder: SimpleViewHolder? = null

    override fun getLayoutRes(): Int {
        return R.layout.item_reward_detail_2
    }

    override fun getChangePayload(item: Any?): Any {
        val rewardViewModel = item as RewardViewModel
        prepareItem(rewardViewModel)
        return rewardViewModel
    }

    override fun areContentsTheSame(newItem: Any?): Boolean {
        val rewardViewModel = newItem as RewardViewModel
        // Example: a model with the same longId but a different amount gives false, so the row is
        // rebound.
        return this.isSameItem(rewardViewModel) &&
            rewardViewModel.name == getItem().name &&
            rewardViewModel.amount == getItem().amount &&
            rewardViewModel.amountColor == getItem().amountColor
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

    private fun bindContent(context: Context) {
        // context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        val act = context as BaseActivity
        // holder and getItem() are read when the block runs, not when it is posted.
        act.runOnUiThread {
            holder!!.containerView.findViewById<FontText>(R.id.txtName).apply {
                text = getItem().name
            }

            holder!!.containerView.findViewById<FontText>(R.id.txtAmount).apply {
                text = getItem().amount
            }

            // amountColor must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
            // this throws IllegalArgumentException inside the UI-thread block.
            holder!!.containerView.findViewById<FontText>(R.id.txtAmount).setTextColor(Color.parseColor(getItem().amountColor))
        }
    }
}
