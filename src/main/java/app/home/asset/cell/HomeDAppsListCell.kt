/*
 * Shows a whole list of application items as one recycler cell, with one inflated row per item
 * added to a container view. The flow is fixed: onBindViewHolder stores the holder, adopts any
 * list payload as the cell's item, and then bindItems rebuilds every row from that list.
 * getChangePayload hands over the new list, and areContentsTheSame always answers false, so every
 * update becomes a rebind with that payload. Each row gets its thumbnail from a drawable, a cached
 * file or a remote load, and falls back to the first letter of the item's URL host. Taps go to the
 * listener.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.zoidpay.zoidpaywallet.R
import java.io.File
import java.io.FileInputStream
import java.net.URL

/**
 * The cell's single item is the entire list, and the Updatable interface lets a replacement list
 * arrive as a bind payload instead of a new cell.
 */
class HomeDAppsListCell(item: List<ApplicationItem>, val callback: OnDAppSelectedListener) : SimpleCell<List<ApplicationItem>>(item), Updatable<List<ApplicationItem>> {

    /**
     * This is set only in onBindViewHolder, and bindItems reads it with !!, so bindItems must run
     * after a bind has stored it; otherwise the throw is caught and logged by bindItems.
     */
    private var holder: SimpleViewHolder? = null

    /**
     * Each row calls this with the item it was built from.
     */
    interface OnDAppSelectedListener {
        fun onItemSelected(item: ApplicationItem)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_home_dapps_list
    }


    /**
     * Errors anywhere in this method are caught and logged at the end, so a failure part way
     * through leaves the rows added so far in place.
     */
    private fun bindItems(context: Context) {
        AppLogger.d("HomeDAppsListCell > getChangePayload > 53: " + getItem().size)

        try {
            val holder = this.holder
            // An empty list hides the header and the container and returns before removeAllViews,
            // so any old rows stay attached but invisible.
            if (getItem().isEmpty()) {
                holder!!.containerView.findViewById<LinearLayout>(R.id.headerView).visibility = View.GONE
                holder.containerView.findViewById<LinearLayout>(R.id.containerApplication).visibility = View.GONE
                return
            } else {
                holder!!.containerView.findViewById<LinearLayout>(R.id.headerView).visibility = View.VISIBLE
                holder.containerView.findViewById<LinearLayout>(R.id.containerApplication).visibility = View.VISIBLE
            }
            // Every bind inflates all rows again, so the old children must go first or rows would
            // pile up.
            holder.containerView.findViewById<LinearLayout>(R.id.containerApplication).removeAllViews()
            for (item in getItem()) {
                val view = LayoutInflater.from(context).inflate(R.layout.item_dapps_tomo_master_2, null)
                // Each listener captures its own loop item, so a tap on any row reports that row's
                // item.
                view.findViewById<LinearLayout>(R.id.layoutDAppItem)
                        .setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                            override fun onTapped(view: View?) {
                                callback.onItemSelected(item)
                            }
                        }))
                // These two type strings are matched exactly and use fixed drawables and strings,
                // ignoring the item's name, description and thumbnail.
                if (item.type == "tomo_master") {
                    view.findViewById<RoundedImageView>(R.id.imgDAppThumb).setImageResource(R.drawable.tomomasterwh)
                    view.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility = View.VISIBLE
                    view.findViewById<FontText>(R.id.txtDAppThumbs).visibility = View.GONE
                    view.findViewById<FontText>(R.id.txtDAppTitle).text = context.getText(R.string.tomo_master)
                    view.findViewById<FontText>(R.id.txtDAppSubtitle).text = context.getText(R.string.stake_your_tomo)
                } else if (item.type == "dapp_browser") {
                    view.findViewById<RoundedImageView>(R.id.imgDAppThumb).setImageResource(R.drawable.ic_asset_79)
                    view.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility = View.VISIBLE
                    view.findViewById<FontText>(R.id.txtDAppThumbs).visibility = View.GONE
                    // The title is upper-cased with the device's default locale.
                    view.findViewById<FontText>(R.id.txtDAppTitle).text = context.getText(R.string.dapp_browser).toString().toUpperCase()
                    view.findViewById<FontText>(R.id.txtDAppSubtitle).text = context.getText(R.string.dapp_browser_subtitle)
                } else {
                    if (item.fromBookmark) {
                        // Bookmarked dApps keep their thumbnail as a file in the app's image directory
                        val thumbnailFileName = if (item.thumbnail != null) item.thumbnail!! else ""

                        // A null result, whether from a missing file, a failed decode or a caught
                        // exception, leads to the letter fallback below.
                        val bitmap = loadCachedThumbnail(thumbnailFileName, context)

                        if (bitmap != null) {
                            view.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility = View.VISIBLE
                            view.findViewById<FontText>(R.id.txtDAppThumbs).visibility = View.GONE
                            view.findViewById<RoundedImageView>(R.id.imgDAppThumb).setImageBitmap(bitmap)
                        } else {
                            // No cached image: show the first letter of the host instead
                            view.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility = View.GONE
                            view.findViewById<FontText>(R.id.txtDAppThumbs).visibility = View.VISIBLE
                            // A malformed url or an empty host throws here; it is logged and the
                            // row is still added without a letter.
                            try {
                                // For example, a URL whose host is "dapps.net" shows the letter
                                // "D".
                                view.findViewById<FontText>(R.id.txtDAppThumbs).text = URL(item.url).host.first().toString().toUpperCase()
                            } catch (ex: Exception) {
                                AppLogger.e(ex)
                            }
                        }
                    } else {
                        // Picasso loads asynchronously, so the image and the letter are toggled
                        // later in the callback, on the views captured for this row.
                        Picasso.get().load(item.thumbnail).into(view.findViewById<RoundedImageView>(R.id.imgDAppThumb),
                                object : Callback {
                                    override fun onSuccess() {
                                        view.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility = View.VISIBLE
                                        view.findViewById<FontText>(R.id.txtDAppThumbs).visibility = View.GONE
                                    }

                                    // This is the same first-letter fallback as for bookmarked
                                    // items, and it is guarded the same way.
                                    override fun onError(e: Exception?) {
                                        view.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility = View.GONE
                                        view.findViewById<FontText>(R.id.txtDAppThumbs).visibility = View.VISIBLE
                                        try {
                                            view.findViewById<FontText>(R.id.txtDAppThumbs).text = URL(item.url).host.first().toString().toUpperCase()
                                        } catch (ex: Exception) {
                                            AppLogger.e(ex)
                                        }
                                    }
                                })
                    }

                    // Name and description are set for both bookmarked and remotely loaded items,
                    // regardless of how the thumbnail resolves.
                    view.findViewById<FontText>(R.id.txtDAppTitle).text = item.name
                    view.findViewById<FontText>(R.id.txtDAppSubtitle).text = item.description
                }
                // Rows are appended in list order.
                holder.containerView.findViewById<LinearLayout>(R.id.containerApplication).addView(view)
            }
        } catch (ex: Exception) {
            AppLogger.e(ex)
        }

    }
    /**
     * The whole new list itself is returned as the change payload that onBindViewHolder() receives.
     */
    override fun getChangePayload(newItem: List<ApplicationItem>): Any {
        AppLogger.d("HomeDAppsListCell > getChangePayload > 54: " + newItem)
        return newItem
    }

    /**
     * Always returning false makes each update count as a change, which routes the new list
     * through getChangePayload.
     */
    override fun areContentsTheSame(newItem: List<ApplicationItem>): Boolean {
        return false
    }

    /**
     * The directory is resolved through the application context, and getDir creates it if it is
     * absent.
     */
    private fun loadCachedThumbnail(fileName: String, context: Context):Bitmap?{
        try {

            val cw = ContextWrapper(context.applicationContext)
            val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)

            val file =  File(directory, fileName)
            if(file.exists()){
                // Closing the stream is handled by use once decoding finishes, and the decoder
                // itself may return null for a file it cannot read.
                return FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            }

        }catch (ex:Exception){
            // Any exception is logged, and the method then falls through to return null.
            AppLogger.e(ex)
        }
        return null
    }

    /**
     * Runs on every bind, both the first full bind and each payload bind produced by an update.
     */
    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, payload: Any?) {
        AppLogger.d("HomeDAppsListCell > onBindViewHolder > 53: " + getItem().size + " " + payload)
        this.holder = holder
        // A list payload comes from getChangePayload() on a change and is passed to setItem() before the rows are
        // rebuilt.
        if (payload is MutableList<*>) {
            // Other payloads, including a null payload on a full bind, leave the current item as
            // it is.
            setItem(payload as MutableList<ApplicationItem>)
        }
        bindItems(context)
    }
}
