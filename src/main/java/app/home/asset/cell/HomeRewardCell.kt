package app.home.asset.cell

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.analytics.events.EventNames
import app.candidate.detail.HomeRewardViewModel
import app.navigation.MasternodeDetailRouter
import app.res.ResourceIds
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R

/**
 * Every bind path dereferences holder with !!, so i() must run before any view is touched.
 */
class HomeRewardCell constructor(item: HomeRewardViewModel) : com.jaychang.srv.p.a<HomeRewardViewModel> (item), com.jaychang.srv.l_2 {

    private var holder: com.jaychang.srv.p.b? = null

    override fun e(): Int {
        return R.layout.item_home_reward
    }

    override fun a(item: Any?): Any {
        // Throws if item is null or not a HomeRewardViewModel; prepareItem's result is ignored and
        // the cast item is returned.
        val homeRewardViewModel = item as HomeRewardViewModel
        prepareItem(homeRewardViewModel)
        return homeRewardViewModel
    }

    override fun b(newItem: Any?): Boolean {
        val homeRewardViewModel = newItem as HomeRewardViewModel
        // isSameItem always returns false here, so b() never reports a match for this cell.
        return this.isSameItem(homeRewardViewModel)
    }

    override fun i(holder: com.jaychang.srv.p.b, position: Int, context: Context, item: Any?) {
        // Stored before bindRewards, which reads holder with !!.
        this.holder = holder
        AppLogger.log("HomeRewardCell > onBindViewHolder: $item")
        if (item is HomeRewardViewModel) {
            bindRewards(item, context)
        }
        else {
            // A null or foreign payload falls back to c() rather than skipping the bind.
            bindRewards(c(), context)
        }
    }

    open fun prepareItem(newItem: HomeRewardViewModel): Any {
        return newItem
    }

    open fun isSameItem(newItem: HomeRewardViewModel): Boolean {
        return false
    }

    private fun bindRewards(item: HomeRewardViewModel, context: Context) {
        // When false only the loading container is hidden; the text views keep whatever an earlier
        // bind left in them.
        if (item.isDisplayCell) {
            // A new listener replaces the previous one on every bind, so taps never stack up.
            holder!!.a().findViewById<FontText>(ResourceIds.btnViewDetail).setOnTouchListener(ScaleTouchListener(HomeRewardClickListener(context)))

            holder!!.a().findViewById<LinearLayout>(ResourceIds.loadingContainer).apply {
                visibility = View.VISIBLE
            }

            l(item)

            // The texts are read from the cell's current item, not from the payload.
            holder!!.a().findViewById<FontText>(ResourceIds.txtToDayReward).apply {
                text = c().todayText
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txtYesterdayReward).apply {
                text = c().yesterdayText
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txtThisWeekReward).apply {
                text = c().thisWeekText
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txtDetail1).apply {
                text = c().detail1Text
            }
            holder!!.a().findViewById<FontText>(ResourceIds.txtDetail2).apply {
                text = c().detail2Text
            }
            holder!!.a().findViewById<LinearLayout>(ResourceIds.txt2Container).apply {
                // displayText2 is used directly as a View visibility constant.
                visibility = c().displayText2
            }
        } else {
            holder!!.a().findViewById<LinearLayout>(ResourceIds.loadingContainer).apply {
                visibility = View.GONE
            }
        }

    }

    class HomeRewardClickListener(private val context: Context) : ScaleTouchListener.Callback {
        override fun onTapped(view: View?) {
            // When amplitude is null no event is sent, but navigation still happens.
            EventNames.amplitude?.C(EventNames.viewReward)
            // Throws ClassCastException if the cell was bound with a Context that is not a
            // BaseActivity.
            MasternodeDetailRouter.openMasternodeDetail(context as BaseActivity)
        }
    }

}
