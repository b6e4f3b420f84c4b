package app.home.asset.cell

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import app.res.ResourceIds
import app.data.saved.SavedItem
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import com.jaychang.srv.l_2
import com.jaychang.srv.p.a
import com.jaychang.srv.p.b
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R
import java.io.File
import java.io.FileInputStream

/**
 * The row binds one saved web page; tapping the row reports onDelete and only the open icon
 * reports onOpen.
 */
class WebSavedItemCell(model: SavedItem, val callback: Callback) : a<SavedItem>(model), l_2<SavedItem> {
    interface Callback {
        fun onOpen(item: SavedItem)
        fun onDelete(item: SavedItem)
    }

    /**
     * Set from the constructor and never reassigned here; b compares new items against this one.
     */
    private var item: SavedItem = model
    private lateinit var holder: b

    /**
     * The thumbnail is read from the app-private "imageDir" directory; a missing file, unreadable
     * data or any exception gives null.
     */
    private fun loadThumbnail(fileName: String, context: Context): Bitmap? {
        var b: Bitmap? = null
        try {
            val cw = ContextWrapper(context.applicationContext)
            val directory: File = cw.getDir("imageDir", Context.MODE_PRIVATE)
            val file = File(directory, fileName)
            b = BitmapFactory.decodeStream(FileInputStream(file))
        } catch (ignored: Exception) {
        }
        return b
    }

    /**
     * Urls match ignoring case, the same rule SavedItemStore uses to find and remove entries.
     */
    override fun b(newItem: SavedItem): Boolean {
        return newItem.url.toLowerCase() == item.url.toLowerCase()
    }

    /**
     * One try covers the whole bind, so an exception leaves the remaining views as they were.
     */
    private fun bindCell(context: Context) {
        try {
            val txtName = holder.a().findViewById<FontText>(ResourceIds.txtTitleThumbs)
            // An empty title throws here, which skips every later step of the bind.
            val name = c().title.first().toString().toUpperCase()
            txtName.text = name
            val bitmap = loadThumbnail(c().thumbs, context)
            // Each branch sets both views, so neither state carries over from an earlier bind.
            if (bitmap == null) { // set default thumbnail
                holder.a().findViewById<ImageView>(ResourceIds.imgThumbs).visibility = View.GONE
                holder.a().findViewById<FontText>(ResourceIds.txtTitleThumbs).visibility = View.VISIBLE
            } else {
                holder.a().findViewById<ImageView>(ResourceIds.imgThumbs).visibility = View.VISIBLE
                holder.a().findViewById<FontText>(ResourceIds.txtTitleThumbs).visibility = View.GONE
                holder.a().findViewById<ImageView>(ResourceIds.imgThumbs).setImageBitmap(bitmap)
            }
            holder.a().findViewById<FontText>(ResourceIds.txtWebName).text = c().title
            holder.a().findViewById<FontText>(ResourceIds.txtWebUrl).text = c().url
            val imgOpen = holder.a().findViewById<ImageView>(ResourceIds.imgOpen)
            imgOpen.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(clickedView: View?) {
                    callback.onOpen(c())
                }
            }))
            // Any tap on the row outside the open icon reports onDelete.
            holder.itemView.setOnClickListener { callback.onDelete(c()) }
        } catch (e: Exception) {
            AppLogger.error("WebSavedItemCell: $e")
        }
    }

    override fun i(holder: b, position: Int, context: Context, payload: Any?) {
        // holder is lateinit and bindCell reads it, so it must be set before binding.
        this.holder = holder
        bindCell(context)
    }

    override fun e(): Int {
        return R.layout.item_web_bookmark
    }

    // The change payload is the new item itself
    override fun a(newItem: SavedItem): Any {
        return newItem
    }
}
