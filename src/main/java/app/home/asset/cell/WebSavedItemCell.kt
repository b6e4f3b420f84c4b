/*
 * Shows one saved web entry as a list cell: a thumbnail read from app-private storage, or the
 * title's first letter when no thumbnail can be read, plus the title and url. Each bind stores the
 * view holder and then fills the views from getItem(). Taps on the open icon go to the Callback as
 * onOpen, and clicks on the whole row go to it as onDelete.
 */
package app.home.asset.cell

import com.jaychang.srv.Updatable
import com.jaychang.srv.kae.SimpleViewHolder
import com.jaychang.srv.kae.SimpleCell
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import app.data.saved.SavedItem
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R
import java.io.File
import java.io.FileInputStream

class WebSavedItemCell(model: SavedItem, val callback: Callback) : SimpleCell<SavedItem>(model), Updatable<SavedItem> {
    interface Callback {
        fun onOpen(item: SavedItem)
        fun onDelete(item: SavedItem)
    }

    private var item: SavedItem = model
    /**
     * Assigned in onBindViewHolder, which must run before bindCell reads it.
     */
    private lateinit var holder: SimpleViewHolder

    /**
     * Reads the file named by the thumbs field from the private imageDir directory; a missing file
     * or any read or decode error yields null, which bindCell treats as no thumbnail.
     */
    private fun loadThumbnail(fileName: String, context: Context): Bitmap? {
        var b: Bitmap? = null
        try {
            val cw = ContextWrapper(context.applicationContext)
            val directory: File = cw.getDir("imageDir", Context.MODE_PRIVATE)
            val file = File(directory, fileName)
            b = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
        } catch (ignored: Exception) {
        }
        return b
    }

    /**
     * Compares urls ignoring case, the same rule SavedItemStore uses for its lookups.
     */
    override fun areContentsTheSame(newItem: SavedItem): Boolean {
        return newItem.url.toLowerCase() == item.url.toLowerCase()
    }

    private fun bindCell(context: Context) {
        try {
            val txtName = holder.containerView.findViewById<FontText>(R.id.txtTitleThumbs)
            // An empty title gives an empty initial.
            val name = getItem().title.take(1).toUpperCase()
            txtName.text = name
            val bitmap = loadThumbnail(getItem().thumbs, context)
            if (bitmap == null) { // set default thumbnail
                // Both branches set both visibilities, so a rebind never leaves the previous cell
                // state showing; only one of image and initial is visible.
                holder.containerView.findViewById<ImageView>(R.id.imgThumbs).visibility = View.GONE
                holder.containerView.findViewById<FontText>(R.id.txtTitleThumbs).visibility = View.VISIBLE
            } else {
                holder.containerView.findViewById<ImageView>(R.id.imgThumbs).visibility = View.VISIBLE
                holder.containerView.findViewById<FontText>(R.id.txtTitleThumbs).visibility = View.GONE
                holder.containerView.findViewById<ImageView>(R.id.imgThumbs).setImageBitmap(bitmap)
            }
            holder.containerView.findViewById<FontText>(R.id.txtWebName).text = getItem().title
            holder.containerView.findViewById<FontText>(R.id.txtWebUrl).text = getItem().url
            val imgOpen = holder.containerView.findViewById<ImageView>(R.id.imgOpen)
            imgOpen.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(clickedView: View?) {
                    callback.onOpen(getItem())
                }
            }))
            // A click anywhere on the row goes to onDelete, while the open icon uses its own touch
            // listener.
            holder.itemView.setOnClickListener { callback.onDelete(getItem()) }
        } catch (e: Exception) {
            AppLogger.error("WebSavedItemCell: $e")
        }
    }

    /**
     * The payload is not read; every bind, full or partial, redraws the whole cell.
     */
    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int, context: Context, payload: Any?) {
        this.holder = holder
        bindCell(context)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_web_bookmark
    }

    // The change payload is the new item itself
    override fun getChangePayload(newItem: SavedItem): Any {
        return newItem
    }
}
