/*
 * Renders the reward summary row of a SimpleCell list. getChangePayload supplies a payload and
 * areContentsTheSame drives diffing. onBindViewHolder stores the holder and passes the payload, or
 * else the cell's own item, to bindRewards. bindRewards fills the row only when isDisplayCell is
 * true: it first makes the payload the cell's item and then reads every text from getItem(). The
 * holder field is written on each bind and dereferenced with !!, so bindRewards must run only
 * after onBindViewHolder has set it.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.analytics.events.EventNames
import app.candidate.detail.HomeRewardViewModel
import app.navigation.MasternodeDetailRouter
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

class HomeRewardCell constructor(item: HomeRewardViewModel) : SimpleCell<HomeRewardViewModel> (item), Updatable<Any?> {

    /**
     * Assigned at the start of every onBindViewHolder; bindRewards assumes it is non-null by then.
     */
    private var holder: SimpleViewHolder? = null

    override fun getLayoutRes(): Int {
        return R.layout.item_home_reward
    }

    /**
     * The cast throws ClassCastException for anything that is not a HomeRewardViewModel.
     * prepareItem's result is discarded, and the cast item itself becomes the payload that later
     * reaches onBindViewHolder.
     */
    override fun getChangePayload(item: Any?): Any {
        val homeRewardViewModel = item as HomeRewardViewModel
        prepareItem(homeRewardViewModel)
        return homeRewardViewModel
    }

    /**
     * isSameItem returns false in this class, so every compared item counts as changed and the row
     * is rebound with the new payload.
     */
    override fun areContentsTheSame(newItem: Any?): Boolean {
        val homeRewardViewModel = newItem as HomeRewardViewModel
        return this.isSameItem(homeRewardViewModel)
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, item: Any?) {
        this.holder = holder
        AppLogger.log("HomeRewardCell > onBindViewHolder: $item")
        if (item is HomeRewardViewModel) {
            bindRewards(item, context)
        }
        else {
            // A null or foreign payload falls back to getItem() rather than skipping the bind.
            bindRewards(getItem(), context)
        }
    }

    open fun prepareItem(newItem: HomeRewardViewModel): Any {
        return newItem
    }

    open fun isSameItem(newItem: HomeRewardViewModel): Boolean {
        return false
    }

    private fun bindRewards(item: HomeRewardViewModel, context: Context) {
        // When isDisplayCell is false, only loadingContainer is hidden; the reward texts and the
        // button listener keep whatever an earlier bind set.
        if (item.isDisplayCell) {
            // A fresh touch listener replaces the old one on each bind, capturing this bind's
            // context.
            holder!!.containerView.findViewById<FontText>(R.id.btnViewDetail).setOnTouchListener(ScaleTouchListener(HomeRewardClickListener(context)))

            holder!!.containerView.findViewById<LinearLayout>(R.id.loadingContainer).apply {
                visibility = View.VISIBLE
            }

            // This must come before the text reads below, or they would show the previous item's
            // values.
            setItem(item)

            // The texts are read from the cell's current item, not from the payload.
            holder!!.containerView.findViewById<FontText>(R.id.txtToDayReward).apply {
                text = getItem().todayText
            }
            holder!!.containerView.findViewById<FontText>(R.id.txtYesterdayReward).apply {
                text = getItem().yesterdayText
            }
            holder!!.containerView.findViewById<FontText>(R.id.txtThisWeekReward).apply {
                text = getItem().thisWeekText
            }
            holder!!.containerView.findViewById<FontText>(R.id.txtDetail1).apply {
                text = getItem().detail1Text
            }
            holder!!.containerView.findViewById<FontText>(R.id.txtDetail2).apply {
                text = getItem().detail2Text
            }
            holder!!.containerView.findViewById<LinearLayout>(R.id.txt2Container).apply {
                // displayText2 is assigned straight to visibility, so it has to be View.VISIBLE,
                // View.INVISIBLE or View.GONE.
                visibility = getItem().displayText2
            }
        } else {
            holder!!.containerView.findViewById<LinearLayout>(R.id.loadingContainer).apply {
                visibility = View.GONE
            }
        }

    }

    /**
     * On a tap it logs the viewReward event when an amplitude instance exists, then opens the
     * masternode detail screen. context must be a BaseActivity, or the cast throws.
     */
    class HomeRewardClickListener(private val context: Context) : ScaleTouchListener.Callback {
        override fun onTapped(view: View?) {
            with(EventNames.Companion) { amplitude?.logEvent(viewReward) }
            with(MasternodeDetailRouter.Companion) { openMasternodeDetail(context as BaseActivity) }
        }
    }

}
