/*
 * Binds one candidate's details to a list cell: address, status dot and colour, vote, capacity,
 * reward and hardware texts, plus touch handlers that copy the address, open it in an explorer,
 * toggle a menu and launch the vote or unvote screen. A full bind fills the views from the stored
 * item and wires the listeners. An update arrives with the new item as payload, which bindItem
 * writes into the views and saves with setItem before the listeners are rebound. The view holder
 * is kept in a field so the helpers and later taps can reach the views.
 */
package app.home.asset.cell

import app.res.ResourceIds
import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.text.ClipboardManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.analytics.events.EventNames
import app.candidate.detail.CandidateDetailViewModel
import app.navigation.VoteMasterNodeNavigator
import app.network.ExplorerLinks
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.zoidpay.zoidpaywallet.R

class CandidateHeaderItem(item: CandidateDetailViewModel) : SimpleCell<CandidateDetailViewModel>(item),
    Updatable<CandidateDetailViewModel> {
    /**
     * Set at the start of every onBindViewHolder call; the helpers and tap callbacks read it, so
     * none of them may run before the first bind.
     */
    private lateinit var holder: SimpleViewHolder
    override fun getLayoutRes(): Int {
        return R.layout.item_candidate_header
    }

    /**
     * The new item itself becomes the payload, which onBindViewHolder recognises by its type and
     * applies through bindItem instead of a full rebind.
     */
    override fun getChangePayload(newItem: CandidateDetailViewModel): Any {
        return newItem
    }

    /**
     * Returns false for every new item, so an update is treated as changed and goes through the
     * payload path even when all fields match.
     */
    override fun areContentsTheSame(newItem: CandidateDetailViewModel): Boolean {
        return false
    }

    /**
     * Both paths call bindClickListeners, but only the full path reaches bindCurrentItem, which is
     * the only place the menu toggle listener is attached.
     */
    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, payload: Any?) {
        this.holder = holder

        // A CandidateDetailViewModel payload refreshes the view fields, then rebinds the click
        // listeners and the unvote enabled state from the stored item.
        if (payload != null && payload is CandidateDetailViewModel) {
            // bindItem must run first because it calls setItem; bindClickListeners then reads
            // getItem() for the unvote state, so swapping the two would judge capacityKnown from
            // the old item.
            bindItem(payload, context)
            bindClickListeners(context)
            return
        }

        // On a full bind the stored item is the one passed to the constructor or the last one
        // saved by bindItem.
        bindClickListeners(context)
        bindCurrentItem(context)
    }

    /**
     * Fills the same views as bindItem in the same order from the stored item, then wires the menu
     * toggle; an exception is logged and skips the remaining assignments and the menu listener.
     */
    private fun bindCurrentItem(context: Context) {
        try {
            val item = this.getItem() as CandidateDetailViewModel

            holder.itemView.findViewById<FontText>(ResourceIds.txtAddress).text = item.address
            (holder.itemView.findViewById<ImageView>(ResourceIds.imgDot)).setImageResource(item.dot)
            (holder.itemView.findViewById<FontText>(ResourceIds.txRunningStatus)).text = item.runningStatus
            (holder.itemView.findViewById<FontText>(ResourceIds.txRunningStatus)).setTextColor(
                ContextCompat.getColor(
                    context,
                    item.runningStatusColor
                )
            )
            (holder.itemView.findViewById<FontText>(ResourceIds.txtStatus)).text = item.status
            (holder.itemView.findViewById<FontText>(ResourceIds.txtYourVote)).text = item.yourVote
            (holder.itemView.findViewById<FontText>(ResourceIds.txtLabelCapacity)).text = item.capacityLabel
            (holder.itemView.findViewById<FontText>(ResourceIds.txtCapacity)).text = item.capacityText
            (holder.itemView.findViewById<FontText>(ResourceIds.txtTotalReward)).text = item.totalRewardText
            (holder.itemView.findViewById<FontText>(ResourceIds.txtHardware)).text =
                item.dataCenterInfo
            (holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)).alpha =
                if (item.capacityKnown) 1.0f else 0.3f
            holder.itemView.findViewById<LinearLayout>(ResourceIds.btnMenu)
                .setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    // Looks up containerMenu on each tap, turning VISIBLE into GONE and any other
                    // visibility, including INVISIBLE, into VISIBLE.
                    override fun onTapped(v: View?) {
                        // Toggles the menu container
                        if (holder.itemView.findViewById<LinearLayout>(ResourceIds.containerMenu).visibility == View.VISIBLE) holder.itemView.findViewById<LinearLayout>(
                            ResourceIds.containerMenu
                        ).visibility =
                            View.GONE else holder.itemView.findViewById<LinearLayout>(ResourceIds.containerMenu).visibility =
                            View.VISIBLE
                    }
                }))
        } catch (e: Exception) {
            AppLogger.e(e)
        }
    }

    /**
     * Each call replaces the copy, explorer and vote listeners on those views, then sets the
     * unvote button from the stored item's capacityKnown.
     */
    private fun bindClickListeners(context: Context) {
        holder.itemView.findViewById<LinearLayout>(ResourceIds.btnCopyAddress)
            .setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                public override fun onTapped(v: View?) {
                    // getItem() is evaluated when the button is tapped, not when the listener is bound.
                    val item = getItem() as CandidateDetailViewModel
                    // The copied value comes from candidateDetail.address, not from the
                    // item.address field shown in txtAddress.
                    val address = item.candidateDetail.address
                    val clipboard =
                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = address
                    Toaster.show(R.string.address_copied)
                }
            }))
        holder.itemView.findViewById<LinearLayout>(ResourceIds.btnViewExplorer)
            .setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                public override fun onTapped(v: View?) {
                    val item = getItem() as CandidateDetailViewModel
                    val address = item.candidateDetail.address
                    // The address is asserted non-null, so a null address throws inside this tap
                    // handler.
                    ExplorerLinks.explorer.openAddressInWebView(address!!)
                }
            }))
        holder.itemView.findViewById<TWButton>(ResourceIds.btnVote).setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    // When amplitude is null the event is skipped, but navigation still
                    // runs.
                    with(EventNames.Companion) { amplitude?.logEvent(clickVote) };
                    // v.context is cast to BaseActivity, so the button must be hosted by a
                    // BaseActivity; this launch passes 1, while the unvote handler makes the same
                    // call with 2.
                    VoteMasterNodeNavigator.launcher.openVoteMasterNode(
                        v.context as BaseActivity,
                        (getItem() as CandidateDetailViewModel).candidateDetail,
                        1
                    )
                }
            })
        // The unvote button's enabled and clickable state is decided only here, on a full bind
        // and after a payload update. bindItem changes only its alpha.
        if ((this.getItem() as CandidateDetailViewModel).capacityKnown) {
            (holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)).isEnabled = true
            (holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)).isClickable = true
            // Attached only when capacityKnown is true; the candidate detail is read from
            // getItem() when the button is tapped.
            holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)
                .setOnClickListener(object : View.OnClickListener {
                    public override fun onClick(v: View) {
                        with(EventNames.Companion) { amplitude?.logEvent(clickUnvote) };
                        VoteMasterNodeNavigator.launcher.openVoteMasterNode(
                            v.context as BaseActivity,
                            (getItem() as CandidateDetailViewModel).candidateDetail,
                            2
                        )
                    }
                })
        } else {
            (holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)).isClickable = false
            (holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)).isEnabled = false
        }
    }


    /**
     * Takes the item as an argument rather than reading the stored one, and saves it only after
     * every view is set. For example, capacityKnown false gives the unvote button alpha 0.3, and
     * true gives 1.0.
     */
    private fun bindItem(item: CandidateDetailViewModel, context: Context) {
        // A failing assignment is logged, later fields keep their old values, and setItem(item) is
        // skipped.
        try {
            (holder.itemView.findViewById<FontText>(ResourceIds.txtAddress)).text = item.address
            (holder.itemView.findViewById<ImageView>(ResourceIds.imgDot)).setImageResource(item.dot)
            (holder.itemView.findViewById<FontText>(ResourceIds.txRunningStatus)).text = item.runningStatus
            (holder.itemView.findViewById<FontText>(ResourceIds.txRunningStatus)).setTextColor(
                ContextCompat.getColor(
                    context,
                    item.runningStatusColor
                )
            )
            (holder.itemView.findViewById<FontText>(ResourceIds.txtStatus)).text = item.status
            (holder.itemView.findViewById<FontText>(ResourceIds.txtYourVote)).text = item.yourVote
            (holder.itemView.findViewById<FontText>(ResourceIds.txtLabelCapacity)).text = item.capacityLabel
            (holder.itemView.findViewById<FontText>(ResourceIds.txtCapacity)).text = item.capacityText
            (holder.itemView.findViewById<FontText>(ResourceIds.txtTotalReward)).text = item.totalRewardText
            (holder.itemView.findViewById<FontText>(ResourceIds.txtHardware)).text =
                item.dataCenterInfo
            (holder.itemView.findViewById<TWButton>(ResourceIds.btnUnvote)).alpha =
                if (item.capacityKnown) 1.0f else 0.3f
            // Saving the item here lets later taps and the following bindClickListeners call read
            // the updated candidate through getItem().
            setItem(item)
        } catch (e: Exception) {
            AppLogger.e(e)
        }
    }

}
