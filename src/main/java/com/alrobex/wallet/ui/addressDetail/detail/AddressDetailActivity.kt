/*
 * Shows one wallet's receive screen: its address as text and as a QR code of the bare address,
 * plus actions that depend on backup state. The wallet id comes from the launching intent and is
 * looked up again on every onResume, which then calls updateViews to fill the layout. When the
 * wallet is not backed up and was not created from a mnemonic, the copy and share row is hidden
 * and the main button opens the backup instructions. Otherwise it opens the customize-QR screen.
 */
package com.alrobex.wallet.ui.addressDetail.detail

import android.content.Context
import android.os.Bundle
import android.text.ClipboardManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.res.ResourceIds
import app.wallet.interact.WalletInteract
import app.navigation.AddressDetailNavigator
import app.navigation.BackupInstructionNavigator
import app.navigation.CustomizeQRRouter
import app.network.ShareUtils
import app.wallet.core.util.AppLogger
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import com.google.zxing.EncodeHintType
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.zoidpay.zoidpaywallet.R
import net.glxn.qrgen.android.QRCode

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val customizeQRRouter: CustomizeQRRouter.Companion = CustomizeQRRouter.Companion

class AddressDetailActivity : BaseActivity() {
    /**
     * Null until the first onResume and replaced on each one; the tap callbacks read it with !!
     * when tapped, so they use the most recently loaded wallet.
     */
    private var wallet: TomoWallet? = null

    private fun copyAddressToClipboard(wallet: TomoWallet) {
        // The legacy android.text.ClipboardManager is used, so the address is stored through its
        // text property as plain text with no label.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = wallet.address
        Toaster.show(R.string.address_copied)
    }

    private fun shareWalletAddress(wallet: TomoWallet) {
        ShareUtils.instance.share(wallet.address, this)
    }

    /**
     * Expects onResume to have loaded the wallet first; a null wallet shows an error and closes
     * the screen.
     */
    private fun updateViews() {
        AppLogger.log("AddressDetailActivity > setContent: ${wallet?.backupStatus}")
        if (wallet == null) {
            Toaster.show(R.string.error)
            finish()
            return
        }
        findViewById<FontText>(ResourceIds.txtWalletAddress).text = wallet!!.address
        // This QR code encodes the bare address, not the "alrobex:" URI that the customize
        // screen builds.
        val qr = QRCode.from(wallet!!.address)
        qr.withHint(EncodeHintType.MARGIN, "1")
        // A 700 by 700 pixel bitmap with a margin hint of "1", the same size and margin the
        // customize screen uses when it saves its QR code.
        qr.withSize(700, 700)
        val bm = qr.bitmap()
        findViewById<ImageView>(ResourceIds.imgQrCode).setImageBitmap(bm)

        // Accounts that are not backed up (except HD wallets) are asked to back up first
        if ((wallet == null || wallet!!.backupStatus != 1) && wallet?.createFrom != WalletType.MNEMONIC) {
            // For example, backupStatus 0 with a non-mnemonic wallet lands here, while
            // backupStatus 1, or any mnemonic wallet, takes the else branch.
            findViewById<LinearLayout>(ResourceIds.content2).visibility = View.GONE
            findViewById<FontText>(ResourceIds.txtContent1).visibility = View.VISIBLE
            findViewById<FontText>(ResourceIds.txtContent2).text = getString(R.string.instruct_8)
            findViewById<TWButton>(ResourceIds.btnCustomizeQR).text = getString(R.string.backup_my_account)
            // The same button gets a different touch listener in each branch, and a new listener
            // replaces the old one, so after a backup the next onResume switches the button's
            // action.
            findViewById<TWButton>(ResourceIds.btnCustomizeQR).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) {
                    BackupInstructionNavigator.launcher.openBackupInstruction(this@AddressDetailActivity, wallet!!.address)
                }
            }))
        } else {
            findViewById<LinearLayout>(ResourceIds.content2).visibility = View.VISIBLE
            findViewById<FontText>(ResourceIds.txtContent1).visibility = View.GONE
            findViewById<FontText>(ResourceIds.txtContent2).text = getString(R.string.instruct_6)
            findViewById<TWButton>(ResourceIds.btnCustomizeQR).text = getString(R.string.add_amount_and_message)
            findViewById<TWButton>(ResourceIds.btnCopy).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) {
                    copyAddressToClipboard(wallet!!)
                }
            }))
            findViewById<TWButton>(ResourceIds.btnShare).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) {
                    shareWalletAddress(wallet!!)
                }
            }))
            findViewById<TWButton>(ResourceIds.btnCustomizeQR).setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                override fun onTapped(v: View?) {
                    // Passes this wallet's address so the customize screen builds its QR code for
                    // this wallet.
                    customizeQRRouter.openCustomizeQR(this@AddressDetailActivity, wallet!!.address)
                }
            }))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_detail)

        setupToolbar(false)
    }

    override fun onResume() {
        super.onResume()
        // The wallet is loaded here rather than in onCreate, so returning from the backup screen
        // reloads backupStatus and redraws the views.
        val id = intent.getStringExtra(AddressDetailNavigator.launcher.getWalletKey())
        wallet = WalletInteract().findWalletById(id, true)
        // An id that matches no wallet shows the invalid-account message and closes the screen
        // before any view is filled.
        if (wallet == null) {
            Toaster.show(R.string.invalid_account)
            finish()
            return
        }

        updateViews()
    }
}
