/*
 * Shows one wallet's header and token rows inside a list cell, and passes token taps to the
 * OnTokenClickListener. A bind with no payload runs bindHeader, which styles the header and
 * rebuilds every row through addTokenView. A bind whose payload is the new Pair runs refreshCells
 * and updateCells, which keep the existing rows and only add or remove rows at the end. The last
 * bound view holder is kept in holder, which every helper reads, so onBindViewHolder must run
 * before any of them.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.candidate.detail.AccountTokenViewModel
import app.navigation.TokenListNavigator
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.zoidpay.zoidpaywallet.R

class HomeAssetsListCell(
    wallet: Pair<TomoWallet,List<AccountTokenViewModel>>,
    val callback: OnTokenClickListener
) : SimpleCell<Pair<TomoWallet,List<AccountTokenViewModel>>>(wallet),
    Updatable<Pair<TomoWallet, List<AccountTokenViewModel>>> {
    /**
     * The new item goes back to onBindViewHolder as its payload, which sends that bind down the
     * incremental refreshCells path instead of a full rebuild.
     */
    override fun getChangePayload(newItem: Pair<TomoWallet, List<AccountTokenViewModel>>): Any {
        return newItem
    }

    /**
     * Returning false marks every new item as changed, so a new item always reaches the payload
     * path.
     */
    override fun areContentsTheSame(newItem: Pair<TomoWallet, List<AccountTokenViewModel>>): Boolean {
        return false
    }

    /**
     * Set on each bind and read with !! by every helper, so calling a helper before the first bind
     * throws a NullPointerException.
     */
    private var holder: SimpleViewHolder? = null

    override fun onBindViewHolder(
        holderKit: SimpleViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder = holderKit
        // Any Pair payload is cast without a check to the cell's type; any other payload,
        // including null, triggers a full header and row rebuild.
        if (payload is Pair<*, *>) {
            refreshCells(payload as Pair<TomoWallet, List<AccountTokenViewModel>>, context)
        } else {
            bindHeader(context)
        }
    }
    override fun getLayoutRes(): Int = R.layout.cell_home_token

    private fun bindHeader(context: Context) {
        // Tapping the token-list label opens the token list, which needs the bind context to be a
        // BaseActivity (see ContextClickListener).
        holder!!.containerView.findViewById<FontText>(R.id.txtTokenList).setOnTouchListener(
            ScaleTouchListener(
                ContextClickListener(context)
            )
        )
        val wallet = getItem().first
        // A null or empty wallet name falls back to a string resource, so the header never formats
        // an empty name.
        val walletName = if (wallet.walletName.isNullOrEmpty()) {
            context.getString(R.string.unname_account)
        } else {
            wallet.walletName.capitalize()
        }
        holder!!.containerView.findViewById<FontText>(R.id.txtLabel).text =
            String.format(context.getString(R.string.wallet_asset), walletName)

        // The gradient runs horizontally from x 0 to the label's width at bind time, and CLAMP
        // repeats the end colors past that span.
        holder!!.containerView.findViewById<FontText>(R.id.txtLabel).paint.shader =
                LinearGradient(
                    0f,
                    0f,
                    holder!!.containerView.findViewById<FontText>(R.id.txtLabel).width.toFloat(),
                    0f,
                    Color.parseColor("#00E884"),
                    Color.parseColor("#00e8b5"),
                    Shader.TileMode.CLAMP
                )
        // Clearing first means repeated full binds do not add duplicate rows.
        holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).removeAllViews()
        getItem().second.forEach {
            addTokenView(context, it)
        }
    }

    private fun addTokenView(context: Context, a: AccountTokenViewModel) {
        try {
            val view = LayoutInflater.from(context).inflate(R.layout.item_home_token, null)

            // first() throws on an empty token name; the catch below then logs it and skips this
            // row only.
            view.findViewById<FontText>(R.id.txtThumbs).text = a.tokenName.first().uppercaseChar().toString()

            if (a.type == "TOMO") {
                view.findViewById<RoundedImageView>(R.id.imgThumbs).setImageResource(R.drawable.ic_logo_bg_white)
                view.findViewById<RoundedImageView>(R.id.imgThumbs).visibility = View.VISIBLE
                view.findViewById<FontText>(R.id.txtLabel).visibility = View.GONE
                view.findViewById<ImageView>(R.id.iconVerifiedToken).visibility = View.GONE
            } else {
                if (a.tokenImgUrl.isNotEmpty()) {

                    // With or without an image URL, this symbol and type pair gets a bundled
                    // drawable with square corners instead of a loaded image.
                    if (a.type == "TRC21" && a.tokenSymbol == "ZPAY") {
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).cornerRadius = 0F
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).setImageResource(R.drawable.z_logo)
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).visibility = View.VISIBLE
                        view.findViewById<FontText>(R.id.txtThumbs).visibility = View.GONE
                    } else {
                        // Picasso loads asynchronously, and ImageLoadCallback switches visibility
                        // only when the load finishes, so the initial set above stays visible
                        // until then.
                        Picasso.get().load(a.tokenImgUrl).into(
                            view.findViewById(R.id.imgThumbs), ImageLoadCallback(
                                view
                            )
                        )
                    }
                } else {
                    Log.d("Assets", a.toString())
                    if (a.type == "TRC21" && a.tokenSymbol == "ZPAY") {
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).cornerRadius = 0F
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).setImageResource(R.drawable.z_logo)
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).visibility = View.VISIBLE
                        view.findViewById<FontText>(R.id.txtThumbs).visibility = View.GONE
                    } else {
                        view.findViewById<FontText>(R.id.txtThumbs).text =
                            a.tokenName.first().uppercaseChar().toString()
                        view.findViewById<FontText>(R.id.txtThumbs).visibility = View.VISIBLE
                        view.findViewById<RoundedImageView>(R.id.imgThumbs).visibility = View.GONE
                    }
                }
                view.findViewById<FontText>(R.id.txtLabel).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.iconVerifiedToken).visibility = if (a.isVerified) View.VISIBLE else View.GONE
                // Non-TOMO rows show the type in upper case, and a null type leaves the label text
                // null.
                view.findViewById<FontText>(R.id.txtLabel).text =
                    a.type?.toUpperCase()
            }

            view.findViewById<FontText>(R.id.txtFirst).text = a.tokenName
            view.findViewById<FontText>(R.id.txtSecond).text = a.tokenSymbol
            view.findViewById<FontText>(R.id.txtThird).text = a.tokenBalance
            view.findViewById<FontText>(R.id.txtForth).text = a.tokenUsdPrice

            // The tap handler reads the token from the tag instead of capturing a, so rebinding
            // the tag in bindTokenToView makes later taps report the new token.
            view.tag = a
            view.findViewById<LinearLayout>(R.id.containerToken).setOnTouchListener(
                ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(v: View?) {
                        callback.onTokenClick(view.tag as AccountTokenViewModel)
                    }
                })
            )
            // Rows are appended in list order, so child index i matches list index i, which
            // updateCells depends on.
            holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets)
                .addView(view)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    private fun refreshCells(
        item: Pair<TomoWallet, List<AccountTokenViewModel>>,
        c: Context
    ) {
        // Pure delegation, so the payload path and updateCells share the same behavior.
        updateCells(item, c)
    }

    /**
     * Only the four text fields and the row's tag, which the tap listener reads, are rebound. The
     * thumbnail, label and verified icon keep what addTokenView set when the row was created.
     */
    private fun bindTokenToView(token: AccountTokenViewModel?, child: View?) {
        // A null row or null token does nothing, so a missing child index does not throw.
        child?.let { c ->
            token?.let { t ->
                try {
                    c.tag = t
                    c.findViewById<FontText>(R.id.txtFirst).text = t.tokenName
                    c.findViewById<FontText>(R.id.txtSecond).text = t.tokenSymbol
                    c.findViewById<FontText>(R.id.txtThird).text = t.tokenBalance
                    c.findViewById<FontText>(R.id.txtForth).text = t.tokenUsdPrice
                } catch (e: Throwable) {
                    AppLogger.logError("HomeAssetsListCell > updateEachCell: ${e.localizedMessage}")
                }
            }
        }
    }

    // Reuses the existing token rows, then adds or removes rows so they match the new list.
    private fun updateCells(item: Pair<TomoWallet, List<AccountTokenViewModel>>, c: Context) {
        try {
            val walletName = if (item.first.walletName.isNullOrEmpty()) {
                c.getString(R.string.unname_account)
            } else {
                item.first.walletName.capitalize()
            }
            holder!!.containerView.findViewById<FontText>(R.id.txtLabel).text =
                String.format(c.getString(R.string.wallet_asset), walletName)

            // Equal counts rebind each row in place, with no views added or removed.
            if (item.second.size == holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).childCount) {
                item.second.forEachIndexed { index, t ->
                    bindTokenToView(
                        t,
                        holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).getChildAt(index)
                    )
                }
            } else {
                // For example, with 3 rows and 5 tokens, rows 0 to 2 are rebound and tokens 3 and
                // 4 get new rows from addTokenView.
                if (item.second.size > holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).childCount) {
                    for (i in 0 until holder!!.containerView.findViewById<LinearLayout>(
                        R.id.containerAssets
                    ).childCount) {
                        bindTokenToView(
                            item.second[i],
                            holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).getChildAt(i)
                        )
                    }
                    // The range bounds are read once, before any row is added, so adding views
                    // inside the loop does not move the start.
                    for (i in holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).childCount until item.second.size) {
                        addTokenView(c, item.second[i])
                    }
                } else {
                    // For example, with 5 rows and 3 tokens, rows 0 to 2 are rebound, then rows 4
                    // and 3 are removed.
                    item.second.forEachIndexed { index, t ->
                        bindTokenToView(
                            t,
                            holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).getChildAt(index)
                        )
                    }
                    // Removing from the highest index down keeps the indexes still to be removed
                    // valid after each removal.
                    for (i in holder!!.containerView.findViewById<LinearLayout>(
                        R.id.containerAssets
                    ).childCount - 1 downTo item.second.size) {
                        holder!!.containerView.findViewById<LinearLayout>(R.id.containerAssets).removeViewAt(i)
                    }
                }
            }
            // Storing the new item means a later full bind through getItem shows this data, not
            // the data the cell was built with.
            setItem(item)
        } catch (e: Throwable) {
            AppLogger.logError("HomeAssetsListCell > updateView: $e")
        }
    }

    /**
     * Toggles a row's thumbnail views when Picasso finishes; it holds the row view so it can find
     * both thumbnail children.
     */
    class ImageLoadCallback(val view: View) :
        Callback {
        override fun onSuccess() {
            view.findViewById<RoundedImageView>(R.id.imgThumbs).visibility = View.VISIBLE
            view.findViewById<FontText>(R.id.txtThumbs).visibility = View.GONE
        }

        /**
         * On failure only the image is hidden; the initial letter keeps whatever visibility it
         * already had.
         */
        override fun onError(e: Exception?) {
            view.findViewById<RoundedImageView>(R.id.imgThumbs).visibility = View.GONE
        }

    }

    class ContextClickListener(val context: Context) : ScaleTouchListener.Callback {
        override fun onTapped(v: View?) {
            // The cast throws ClassCastException if the context the cell was bound with is not a
            // BaseActivity.
            TokenListNavigator.launcher.openTokenList(context as BaseActivity)
        }
    }

    /**
     * Receives the token stored in a row's tag each time that row is tapped.
     */
    interface OnTokenClickListener {
        fun onTokenClick(token: AccountTokenViewModel)
    }
}
