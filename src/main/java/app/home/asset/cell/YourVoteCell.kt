package app.home.asset.cell

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.candidate.detail.CandidateViewModel
import app.navigation.CandidateDetailRouter
import app.res.ResourceIds
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

class YourVoteCell constructor(item: CandidateViewModel) : com.jaychang.srv.p.a<CandidateViewModel> (item), com.jaychang.srv.l_2 {
    private var holder: com.jaychang.srv.p.b? = null

    override fun e(): Int {
        return R.layout.item_your_vote
    }

    override fun a(item: Any?): Any {
        val candidateViewModel = item as CandidateViewModel
        prepareItem(candidateViewModel)
        return candidateViewModel
    }

    override fun b(newItem: Any?): Boolean {
        val candidateViewModel = newItem as CandidateViewModel
        return isSameItem(candidateViewModel)
    }

    override fun i(holder: com.jaychang.srv.p.b, position: Int, context: Context, item: Any?) {
        this.holder = holder
        bindContent(context)
    }

    open fun prepareItem(newItem: CandidateViewModel): Any {
        return newItem
    }

    open fun isSameItem(newItem: CandidateViewModel): Boolean {
        // Two cells count as the same row when their candidateId values match.
        return newItem.candidateId == c().candidateId
    }

    private fun bindContent(context: Context) {
        // Throws ClassCastException unless the bind context is a BaseActivity.
        val act = context as BaseActivity
        act.runOnUiThread {
            holder!!.a().findViewById<FontText>(ResourceIds.txt1).apply {
                this.text = c().candidateName
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txt2).apply {
                this.text = c().voteCapacity
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txt3).apply {
                // statusText, statusColor and statusIcon must be set before binding; each !!
                // throws NullPointerException otherwise.
                this.text = context.getString(c().statusText!!)
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txt3).apply {
                this.setTextColor(d.h.e.a.d(context, c().statusColor!!))
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txt4).apply {
                this.text = c().capacityText
            }
            holder!!.a().findViewById<ImageView>(ResourceIds.imgStatus).apply {
                // setImageResource takes a resource id, so statusIcon must refer to a drawable.
                this.setImageResource(c().statusIcon!!)
            }
            holder!!.a().findViewById<LinearLayout>(ResourceIds.itemContainer).apply {
                // Replaced on every bind, so a recycled view only navigates for its current item.
                this.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        // c().candidateDetail is read at tap time, not when the listener is
                        // attached.
                        CandidateDetailRouter().openCandidateDetail(context, c().candidateDetail)
                    }
                }))
            }
        }
    }
}
