/*
 * Renders one wallet's token list as a recycler cell, inflating one row per token into a vertical
 * container and patching those rows in place when a change payload arrives. A bind with no pair
 * payload clears the container and rebuilds it from the stored item. A pair payload instead reuses
 * existing rows by index, then adds or removes rows at the end to match the new count. The holder
 * from the latest bind is kept in a field, so the row helpers work only after onBindViewHolder has
 * run. Tapping a row reports the token held in its tag to the supplied listener, and the header
 * action opens a bridge page in the in-app browser.
 */
package app.home.asset.cell

import app.res.ResourceIds
import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.zoidpay.zoidpaywallet.R
import app.candidate.detail.AccountTokenViewModel
import app.navigation.DAppBrowserRouter
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener

class HomeAssetsListCell2(item1: Pair<TomoWallet, List<AccountTokenViewModel>>, callback: OnTokenClickListener
) : SimpleCell<Pair<TomoWallet, List<AccountTokenViewModel>>>(item1),
    Updatable<Pair<TomoWallet, List<AccountTokenViewModel>>> {
    /**
     * Set on every bind; the row helpers dereference it with !!, so they throw if called before
     * the first bind.
     */
    private var holder: SimpleViewHolder? = null
    val clickListener: OnTokenClickListener = callback

    interface OnTokenClickListener {
        fun onTokenClick(token: AccountTokenViewModel)
    }

    override fun getLayoutRes(): Int {
        return R.layout.cell_home_token
    }

    /**
     * Returns the new pair itself, so a payload bind receives the full item and can diff rows
     * against it.
     */
    override fun getChangePayload(item: Pair<TomoWallet, List<AccountTokenViewModel>>): Any {
        return item
    }

    override fun areContentsTheSame(item: Pair<TomoWallet, List<AccountTokenViewModel>>): Boolean {
        // Always reporting a change means an update is never skipped as having identical content.
        return false
    }


    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, payload: Any?) {
        this.holder = holder;
        // A pair payload means only the data changed, so rows are patched; a null or other payload
        // triggers a full rebuild from the stored item.
        if (payload != null && payload is Pair<*, *>)
            bindTokens(payload as Pair<TomoWallet, List<AccountTokenViewModel>>, context);
        else
            renderDefault(context);

    }
    private fun renderDefault(context: Context) {
        holder!!.containerView.findViewById<FontText>(ResourceIds.txtWrapUnwrap).setText(R.string.wrap_unwrap)
        holder!!.containerView.findViewById<FontText>(ResourceIds.txtLabel).setText(R.string.your_wrapped_tokens)
        holder!!.containerView.findViewById<FontText>(ResourceIds.txtLabel).setTextColor(ContextCompat.getColor(context, R.color.c00A7FF))
        holder!!.containerView.findViewById<FontText>(ResourceIds.txtLabel).textSize = 16.0f

        // The header is hidden when the stored token list is empty.
        holder!!.containerView.findViewById<LinearLayout>(R.id.headerLabel).visibility = if (getItem().second.isEmpty()) View.GONE else View.VISIBLE
        holder!!.containerView.findViewById<FontText>(ResourceIds.txtWrapUnwrap).setOnTouchListener(ScaleTouchListener(BridgeClickListener(context)))
        // Clearing first stops rows from piling up when the same view is bound again.
        holder!!.containerView.findViewById<LinearLayout>(ResourceIds.containerAssets).removeAllViews()

         getItem().second.forEach { token ->
            addTokenRow(context,token)
        }
    }

    /**
     * Inflates one row, fills it from the token and appends it to the container; an exception here
     * skips only that row.
     */
    private fun addTokenRow(context: Context,token: AccountTokenViewModel) {
        try {
            val inflater = LayoutInflater.from(context)
            // With a null parent, the row root's layout_* attributes are not applied.
            val row = inflater.inflate(R.layout.item_home_token, null)

            val rvImgLogo = row.findViewById<RoundedImageView>(ResourceIds.imgThumbs)
            val txtThumbs = row.findViewById<FontText>(ResourceIds.txtThumbs)
            // first() throws on an empty token name, which lands in the catch below, so that token
            // gets no row.
            txtThumbs.text = token.tokenName.first().toUpperCase().toString()

            // With a URL, the initial letter stays visible as a placeholder until
            // ThumbLoadCallback swaps the visibility; without one, the letter is shown and the
            // image is hidden.
            if (token.tokenImgUrl.length > 0) {
                Picasso.get().load(token.tokenImgUrl).into(rvImgLogo, ThumbLoadCallback(row));
            } else {
                txtThumbs.text = token.tokenName.first().toUpperCase().toString()
                txtThumbs.visibility = View.VISIBLE
                rvImgLogo.visibility = View.GONE
            }

            val txtType = row.findViewById<FontText>(ResourceIds.txtLabel)
            txtType.visibility = View.VISIBLE

            val imgVerified = row.findViewById<ImageView>(ResourceIds.iconVerifiedToken)
            imgVerified.visibility = if (!token.isVerified) View.GONE else View.VISIBLE

            row.findViewById<FontText>(ResourceIds.txtLabel).text = token.type?.toUpperCase()
            row.findViewById<FontText>(ResourceIds.txtFirst).text = token.tokenName
            row.findViewById<FontText>(ResourceIds.txtSecond).text = token.tokenSymbol
            val tokenBalance =row.findViewById<FontText>(ResourceIds.txtThird)
            tokenBalance.text = token.tokenBalance
            row.findViewById<FontText>(ResourceIds.txtForth).text = token.tokenUsdPrice

            // The tap handler reads the tag rather than the captured token, so it reports whatever
            // updateRow last wrote into the row.
            row.tag = token
            row.findViewById<LinearLayout>(ResourceIds.containerToken).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(view: View?) {
                    clickListener.onTokenClick(row.tag as AccountTokenViewModel)
                }
            }))
            holder!!.containerView.findViewById<LinearLayout>(ResourceIds.containerAssets).addView(row)

        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }

    }

    private fun bindTokens(item: Pair<TomoWallet, List<AccountTokenViewModel>>, context: Context) {
        updateTokens(item,context)
    }

    /**
     * Patches only the tag and the four text fields; the thumbnail, type label and verified icon
     * keep their values from inflation.
     */
    private fun updateRow(token: AccountTokenViewModel?, row: View?) {
        try {
            Log.d("AccountTokenViewModel",token.toString());
            // getChildAt returns null for an index out of range, so a missing row is skipped
            // rather than written.
            if(row == null || token == null) return;
            // update row details
            row.tag = token
            row.findViewById<FontText>(ResourceIds.txtFirst).text = token.tokenName
            row.findViewById<FontText>(ResourceIds.txtSecond).text = token.tokenSymbol
            row.findViewById<FontText>(ResourceIds.txtThird).text = token.tokenBalance
            row.findViewById<FontText>(ResourceIds.txtForth).text = token.tokenUsdPrice
        } catch (ex: Throwable) {
            AppLogger.logError("HomeAssetsListCell > updateEachCell: " + ex.localizedMessage)
        }
    }

    /**
     * Matches child rows to tokens by position, for example 3 rows and 5 tokens: rows 0–2 are
     * updated and tokens 3 and 4 are appended.
     */
    private fun updateTokens(item: Pair<TomoWallet, List<AccountTokenViewModel>>, context: Context) {
        try {
            Log.d("AccountTokenViewModel",item.toString());
            holder!!.containerView.findViewById<LinearLayout>(ResourceIds.headerLabel).visibility =
                if (item.second.isEmpty()) View.GONE else View.VISIBLE
            var tokensCount = item.second.size;
            var layout = holder!!.containerView.findViewById<LinearLayout>(ResourceIds.containerAssets);
            if (tokensCount == layout.childCount)
                item.second.forEachIndexed { index, token ->
                    updateRow(token, layout.getChildAt(index))
                }
            else if (tokensCount > layout.childCount) {
                // Existing rows are updated before new ones are appended, so the appended rows
                // land at indexes that match their tokens.
                for (i in 0 until layout.childCount) {
                    updateRow(item.second[i], layout.getChildAt(i))
                }
                for (i in layout.childCount until item.second.size) {
                    addTokenRow(context, item.second[i]);
                }
            } else {
                // For example, 5 rows and 3 tokens: rows 0–2 are updated, then rows 4 and 3 are
                // removed.
                for (i in 0 until item.second.size) {
                    updateRow(item.second[i], layout.getChildAt(i))
                }
                // remove from the end so the remaining indexes stay valid
                for (i in layout.childCount - 1 downTo item.second.size) {
                    layout.removeViewAt(i)
                }
            }
            // Stores the new pair so that a later full rebind through renderDefault draws the
            // latest tokens.
            setItem(item);
        } catch (ex: Throwable) {
            AppLogger.logError("HomeAssetsListCell > updateView: " + ex)
        }
    }

    /**
     * The context must be a BaseActivity, since it is cast when the header is tapped.
     */
    class BridgeClickListener(val context: Context) : ScaleTouchListener.Callback{
        override fun onTapped(view: View?) {
            DAppBrowserRouter().openDApp(
                context as BaseActivity,
                ApplicationItem(null, null, null, "app", "https://bridge.alrobex.com/"),
                false
            )
        }

    }

    /**
     * A Picasso callback on a token row; a successful load shows the image and hides the letter
     * placeholder.
     */
    class ThumbLoadCallback(val view: View) : Callback {
        override fun onSuccess() {
            view.findViewById<RoundedImageView>(ResourceIds.imgThumbs).visibility = View.VISIBLE;
            view.findViewById<FontText>(ResourceIds.txtThumbs).visibility = View.GONE;
        }

        /**
         * On failure only the image is hidden; the letter placeholder was never hidden, so it
         * stays visible.
         */
        override fun onError(e: Exception?) {
            view.findViewById<RoundedImageView>(ResourceIds.imgThumbs).visibility = View.GONE;
        }
    }
}
