/*
 * Binds one application entry into a list cell by filling a thumbnail, a title and a subtitle, and
 * passes taps on to a listener. Each bind first stores the view holder in a field and then calls
 * bindView. bindView chooses one of three paths by the item's type. Two fixed types use bundled
 * images and string resources. The general case loads its thumbnail either from a bitmap saved in
 * app-private storage (for bookmarks) or from a remote source. When no image is available, the
 * image view is hidden and a text view shows the upper-cased first letter of the item's URL host.
 */
package app.home.asset.cell

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.LinearLayout
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleCell
import com.jaychang.srv.kae.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.zoidpay.zoidpaywallet.R
import java.io.File
import java.io.FileInputStream
import java.net.URL

class DAppItem(
    item: ApplicationItem,
    val callback: ItemClickListener
) : SimpleCell<ApplicationItem>(item), Updatable<ApplicationItem> {


    /**
     * Receives the bound item when the cell's layout is tapped; the tap is detected through
     * ScaleTouchListener, not a click listener.
     */
    interface ItemClickListener {
        fun onItemClick(item: ApplicationItem)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_dapps_tomo_master
    }

    /**
     * Assigned on every onBindViewHolder before bindView runs; bindView and the image-load
     * callbacks dereference it with !!, so it must be set first.
     */
    private var holder: SimpleViewHolder? = null

    /**
     * Looks up a file named s1 in the app-private "imageDir" directory and decodes it. Returns
     * null when the file is absent, when decoding yields no bitmap, or when any step throws, in
     * which case the exception is logged.
     */
    private fun loadBitmap(s1: String, context: Context): Bitmap? {
        try {
            val cw = ContextWrapper(context.applicationContext)
            val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
            val myImageFile = File(directory, s1)
            if (myImageFile.exists()) {
                // use closes the stream once decoding ends, whether or not decodeStream succeeds.
                return FileInputStream(myImageFile).use { fis ->
                    BitmapFactory.decodeStream(fis)
                }
            }
        } catch (e: Exception) {
            AppLogger.e(e)

        }
        return null
    }

    /**
     * Any exception thrown while binding, such as one from parsing a malformed URL, is caught and
     * logged, and the views stay as far as they had been filled.
     */
    private fun bindView(context: Context) {
        try {
            AppLogger.d("setContent: $item")
            item.apply {
                holder!!.apply {
                    // The touch listener is replaced on each bind, and the tap reports this cell's
                    // item.
                    containerView.findViewById<LinearLayout>(R.id.layoutDAppItem).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                        override fun onTapped(view: View?) {
                            callback.onItemClick(item)
                        }
                    }))
                    // Both fixed types return early, so the name and description assignments at
                    // the end are skipped and the resource strings set here stay.
                    if (type == "tomo_master") {
                        containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb).apply {
                            setImageResource(R.drawable.tomomasterwh)
                            visibility = View.VISIBLE
                        }
                        containerView.findViewById<FontText>(R.id.txtDAppThumbs).apply {
                            visibility = View.GONE
                        }
                        containerView.findViewById<FontText>(R.id.txtDAppTitle).apply {
                            text = context.getText(R.string.tomo_master)
                        }
                        containerView.findViewById<FontText>(R.id.txtDAppSubtitle).apply {
                            text = context.getText(R.string.stake_your_tomo)
                        }
                        return
                    } else if (type == "dapp_browser") {
                        containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb).apply {
                            setImageResource(R.drawable.dapp_browser)
                            visibility = View.VISIBLE
                        }
                        containerView.findViewById<FontText>(R.id.txtDAppThumbs).apply {
                            visibility = View.GONE
                        }
                        containerView.findViewById<FontText>(R.id.txtDAppTitle).apply {
                            text = context.getText(R.string.dapp_browser).toString().toUpperCase()
                        }
                        containerView.findViewById<FontText>(R.id.txtDAppSubtitle).apply {
                            text = context.getText(R.string.dapp_browser_subtitle)
                        }
                        return
                    } else {
                        // Bookmarked entries use thumbnail as a file name in local storage; other
                        // entries use it as the source for the remote load.
                        if (item.fromBookmark) {
                            val bitmap = loadBitmap(item.thumbnail ?: "", context)
                            if (bitmap == null) {
                                // No stored thumbnail: show the host's initial instead
                                containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility =
                                    View.GONE
                                containerView.findViewById<FontText>(R.id.txtDAppThumbs).apply {
                                    visibility = View.VISIBLE
                                    // For a host beginning with "w", the text shows "W". URL
                                    // throws on a malformed url and first() throws on an empty
                                    // host; both end in bindView's catch.
                                    text = URL(item.url).host.first().toString().toUpperCase()
                                }
                            } else {
                                // Visibility is set on both views in each branch, so the result
                                // does not depend on what an earlier bind left.
                                containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb)
                                    .apply {
                                        visibility = View.VISIBLE
                                    }
                                containerView.findViewById<FontText>(R.id.txtDAppThumbs)
                                    .apply {
                                        visibility = View.GONE
                                    }
                                containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb)
                                    .apply {
                                        setImageBitmap(bitmap)
                                    }
                            }
                        } else {
                            // The load finishes asynchronously. The callbacks run after bindView
                            // has returned and read holder at that moment, which is not
                            // necessarily the holder from this bind.
                            Picasso.get()
                                .load(item.thumbnail)
                                .into(containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb),
                                    object : Callback {
                                        override fun onSuccess() {
                                            holder!!.containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility =
                                                View.VISIBLE
                                            holder!!.containerView.findViewById<FontText>(R.id.txtDAppThumbs).visibility =
                                                View.GONE
                                        }

                                        // Uses the same host-initial fallback as the bookmark path
                                        // when the remote image cannot be loaded.
                                        override fun onError(e: Exception?) {
                                            holder!!.containerView.findViewById<RoundedImageView>(R.id.imgDAppThumb).visibility =
                                                View.GONE
                                            holder!!.containerView.findViewById<FontText>(R.id.txtDAppThumbs).apply {
                                                visibility = View.VISIBLE
                                                text = URL(item.url).host.first().toString().toUpperCase()
                                            }
                                        }
                                    })
                        }
                    }
                    // Reached only by the general case, and it runs right after the remote load
                    // starts, without waiting for it to finish.
                    containerView.findViewById<FontText>(R.id.txtDAppTitle).apply {
                        text = item.name
                    }
                    containerView.findViewById<FontText>(R.id.txtDAppSubtitle).apply {
                        text = item.description
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e(e)
        }
    }

    /**
     * The new item itself is returned as the change payload; onBindViewHolder ignores the payload
     * and rebinds from the cell's item.
     */
    override fun getChangePayload(newItem: ApplicationItem): Any {
        return newItem
    }

    /**
     * Always false, so every comparison reports changed contents.
     */
    override fun areContentsTheSame(newItem: ApplicationItem): Boolean {
        return false
    }

    override fun onBindViewHolder(
        holder: SimpleViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Stored before bindView, which reads it.
        this.holder = holder
        bindView(context)
    }
}
