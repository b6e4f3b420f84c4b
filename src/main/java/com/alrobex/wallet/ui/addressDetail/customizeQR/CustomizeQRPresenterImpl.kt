package com.alrobex.wallet.ui.addressDetail.customizeQR

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.content.Intent
import com.google.zxing.EncodeHintType
import com.alrobex.wallet.base.BaseActivity
import com.zoidpay.zoidpaywallet.R
import app.wallet.interact.WalletInteract
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import net.glxn.qrgen.android.QRCode
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

/**
 * Builds a "alrobex:<address>" payment URI for the wallet shown (the selected one when no address
 * is given), renders it as a QR code, and sends the view a Triple of display text, URI and an
 * empty string.
 */
class CustomizeQRPresenterImpl(private var view: CustomizeQRView, shownAddress: String?): CustomizeQRPresenter {
    private val walletRepository = WalletInteract()
    private val address: String = shownAddress ?: walletRepository.getSelectedWalletAddress()
    /**
     * An empty amount or message leaves that query parameter out. For example, amount "5" gives
     * "alrobex:<address>?amount=5", and neither value gives just "alrobex:<address>".
     */
    private fun buildUri(amount: String = "", message: String = ""): String {
        var uriStr: String
        val builder = Uri.Builder()
        builder.scheme("alrobex")
                .authority(address)
        if (!amount.isEmpty()) {
            builder.appendQueryParameter("amount", amount)
        }
        if (!message.isEmpty()) {
            builder.appendQueryParameter("message", message)
        }
        uriStr = builder.build().toString()
        // Use the "alrobex:<address>" form without the slashes
        uriStr = uriStr.replace("alrobex://", "alrobex:")
        return uriStr
    }

    private fun saveBitmap(bitmap: Bitmap) {
        val extr = Environment.getExternalStorageDirectory().toString()
        val myDir = File(extr)
        myDir.mkdirs()
        val cal = Calendar.getInstance()
        // The millisecond timestamp gives each save its own name, so the delete below only matters
        // when two saves fall in the same millisecond.
        val fileName = "QR" + cal.timeInMillis
        val file = File(myDir, "Image-$fileName.jpg")
        if (file.exists()) file.delete()
        try {
            val out = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()
            val values = ContentValues()

            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            // Registering the image in MediaStore, with its bytes, makes it show up in the gallery.
            val galleryUri = view.context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            view.context.contentResolver.openOutputStream(galleryUri!!)!!.use { file.inputStream().copyTo(it) }
            AppLogger.log("LOAD $file")
            shareImage(file)
        } catch (e: Exception) {
            e.printStackTrace()
            Toaster.show(R.string.error)
        }

    }

    private fun shareImage(file: File) {
        try {
            // Reset the VM policy so the file:// Uri can be shared
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            Toaster.show(view.context.getString(R.string.view_on_photo_gallery))

            val uri = Uri.fromFile(file)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            (view.context as BaseActivity).startActivity(Intent.createChooser(shareIntent, "Share images..."))
        } catch (ex: Exception) {
            AppLogger.error(ex)
        }

    }

    /**
     * The amount defaults to "0", so the first screen reads "0 TOMO". An empty message picks the
     * one-argument string.
     */
    private fun buildMessage(amount: String = "0", message: String = ""): String {
        val shownAmount = if (amount.isEmpty()) "0" else amount
        return if (message.isEmpty()) {
            String.format(view.context.getString(R.string.qr_message_1), "$shownAmount TOMO")
        } else {
            String.format(view.context.getString(R.string.qr_message_2), "$shownAmount TOMO", message)
        }
    }

    override fun saveQrCode(amount: String, message: String) {
        val qr = QRCode.from(buildUri(amount, message))
        // A one-module quiet zone and a 700x700 px bitmap, the same as the address screen.
        qr.withHint(EncodeHintType.MARGIN, "1")
        qr.withSize(700, 700)
        val bm = qr.bitmap()
        saveBitmap(bm)
    }

    override fun updateQrContent(amount: String, message: String) {
        view.onResult(Triple(buildMessage(amount, message), buildUri(amount, message), ""))
    }

    override fun init() {
        // The initial state has no amount or message, so the URI holds only the address.
        view.onResult(Triple(buildMessage(), buildUri(), ""))
    }

    override fun close() {
    }

    override fun dispose() {
    }
}
