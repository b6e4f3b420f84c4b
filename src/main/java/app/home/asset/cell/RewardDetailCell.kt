package app.home.asset.cell

import android.content.Context
import android.graphics.Color
import app.candidate.detail.RewardViewModel
import app.res.ResourceIds
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

class RewardDetailCell constructor(item: RewardViewModel) : com.jaychang.srv.p.a<RewardViewModel> (item), com.jaychang.srv.l_2 {
    private var holder: com.jaychang.srv.p.b? = null

    override fun e(): Int {
        return R.layout.item_reward_detail_2
    }

    override fun a(item: Any?): Any {
        val rewardViewModel = item as RewardViewModel
        prepareItem(rewardViewModel)
        return rewardViewModel
    }

    override fun b(newItem: Any?): Boolean {
        val rewardViewModel = newItem as RewardViewModel
        return this.isSameItem(rewardViewModel)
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

    private fun bindContent(context: Context) {
        // Throws ClassCastException unless the bind context is a BaseActivity.
        val act = context as BaseActivity
        // holder and c() are read when the block runs, not when it is posted.
        act.runOnUiThread {
            holder!!.a().findViewById<FontText>(ResourceIds.txtName).apply {
                text = c().name
            }

            holder!!.a().findViewById<FontText>(ResourceIds.txtAmount).apply {
                text = c().amount
            }

            // Color.parseColor throws IllegalArgumentException for an unparseable string, e.g.
            // anything other than "#RRGGBB", "#AARRGGBB" or a known colour name.
            holder!!.a().findViewById<FontText>(ResourceIds.txtAmount).setTextColor(Color.parseColor(c().amountColor))
        }
    }
}
