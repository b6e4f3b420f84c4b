/*
 * Shows one candidate the user voted for: name, vote capacity, a status text with its colour and
 * icon, and capacity text. A tap opens the candidate detail. Diffing matches items by candidateId
 * and counts them as unchanged only when all six displayed fields also match. Binding stores the
 * holder, ignores the payload argument and fills the views from getItem() inside runOnUiThread on
 * the BaseActivity passed as context.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import androidx.core.content.ContextCompat
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.candidate.detail.CandidateViewModel
import app.navigation.CandidateDetailRouter
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

class YourVoteCell constructor(item: CandidateViewModel) : SimpleCell<CandidateViewModel> (item), Updatable<Any?> {
    private var holder: SimpleViewHolder? = null

    override fun getLayoutRes(): Int {
        return R.layout.item_your_vote
    }

    override fun getChangePayload(item: Any?): Any {
        val candidateViewModel = item as CandidateViewModel
        prepareItem(candidateViewModel)
        return candidateViewModel
    }

    /**
     * Example: the same candidateId with a new statusColor gives false and triggers a rebind. A
     * different candidateId gives false without comparing any field.
     */
    override fun areContentsTheSame(newItem: Any?): Boolean {
        val candidateViewModel = newItem as CandidateViewModel
        val current = getItem()
        return isSameItem(candidateViewModel) &&
            candidateViewModel.candidateName == current.candidateName &&
            candidateViewModel.voteCapacity == current.voteCapacity &&
            candidateViewModel.statusText == current.statusText &&
            candidateViewModel.statusColor == current.statusColor &&
            candidateViewModel.capacityText == current.capacityText &&
            candidateViewModel.statusIcon == current.statusIcon
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, item: Any?) {
        this.holder = holder
        bindContent(context)
    }

    open fun prepareItem(newItem: CandidateViewModel): Any {
        return newItem
    }

    open fun isSameItem(newItem: CandidateViewModel): Boolean {
        return newItem.candidateId == getItem().candidateId
    }

    private fun bindContent(context: Context) {
        // context must be a BaseActivity. The same context is captured by the tap handler below
        // and handed to the router.
        val act = context as BaseActivity
        act.runOnUiThread {
            holder!!.containerView.findViewById<FontText>(R.id.txt1).apply {
                this.text = getItem().candidateName
            }
            holder!!.containerView.findViewById<FontText>(R.id.txt2).apply {
                this.text = getItem().voteCapacity
            }
            holder!!.containerView.findViewById<FontText>(R.id.txt3).apply {
                // statusText, statusColor and statusIcon hold resource ids and are nullable in the
                // model. The !! here and below throws NullPointerException if any of them is null
                // when the row binds.
                this.text = context.getString(getItem().statusText!!)
            }
            // Looks up txt3 again only to colour it; statusColor is a colour resource id resolved
            // through ContextCompat against this context.
            holder!!.containerView.findViewById<FontText>(R.id.txt3).apply {
                this.setTextColor(ContextCompat.getColor(context, getItem().statusColor!!))
            }
            holder!!.containerView.findViewById<FontText>(R.id.txt4).apply {
                this.text = getItem().capacityText
            }
            holder!!.containerView.findViewById<ImageView>(R.id.imgStatus).apply {
                this.setImageResource(getItem().statusIcon!!)
            }
            // setOnTouchListener replaces the listener from any earlier bind of this recycled
            // view.
            holder!!.containerView.findViewById<LinearLayout>(R.id.itemContainer).apply {
                this.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        // getItem().candidateDetail is read at tap time, not when the listener is
                        // attached.
                        CandidateDetailRouter().openCandidateDetail(context, getItem().candidateDetail)
                    }
                }))
            }
        }
    }
}
