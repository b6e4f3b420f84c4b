/*
 * Shows one token of the active wallet in a bottom-sheet dialog. The sheet holds a header, a QR
 * code and a copyable wallet address, an optional backup prompt and action buttons; tokens whose
 * type is not "TOMO" also get a second page of contract details. A caller builds the sheet with
 * create, which stores the view model, a WalletInteract and the Callback in fields, and then shows
 * it; show logs an analytics event before the dialog appears. setupDialog inflates the layout,
 * attaches the sheet callback and the dim, and passes the view to bindContent, which fills the
 * views from the view model and the active wallet and wires their listeners. The two buttons close
 * the sheet and hand the view model back through Callback; onStart stretches the sheet to full
 * height.
 */
package com.alrobex.wallet.ui.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.ClipboardManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.EncodeHintType
import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.RoundedBackgroundSpan
import com.alrobex.wallet.custom.view.StaticViewPager
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.custom.view.TransactionDetailView
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.alrobex.wallet.ui.transactionList.TransactionFilter
import com.zoidpay.zoidpaywallet.R
import app.analytics.events.EventNames
import app.candidate.detail.AccountTokenViewModel
import app.navigation.BackupInstructionNavigator
import app.navigation.TransactionListNavigator
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletService
import app.wallet.core.util.AppLogger
import app.wallet.util.DeviceUtil
import app.wallet.util.ScaleTouchListener
import app.wallet.util.Toaster
import net.glxn.qrgen.android.QRCode
import java.math.BigDecimal
import java.math.RoundingMode

class TokenDetailSheet : BottomSheetDialogFragment() {

    private var viewModel: AccountTokenViewModel? = null
    private var walletProvider: WalletService? = null
    private var callback: Callback? = null

    /**
     * Both methods run only after the sheet has been dismissed; the primary one is fired by the
     * send button and the secondary one by btnSecondary.
     */
    interface Callback {
        fun onPrimaryAction(viewModel: AccountTokenViewModel?)
        fun onSecondaryAction(viewModel: AccountTokenViewModel?)
    }

    companion object {
        /**
         * @param viewModel the token shown in the sheet
         * @param callback receives the actions of the sheet's two buttons
         */
        fun create(viewModel: AccountTokenViewModel, callback: Callback) =
            TokenDetailSheet().apply {
                // The values are set straight on the new instance and nothing goes into the
                // arguments bundle, so they live only in this instance's fields.
                this.viewModel = viewModel
                this.walletProvider = WalletInteract(null)
                this.callback = callback
            }
    }

    /**
     * Builds the address text followed by the lowercased "copy" label, with the label styled as a
     * rounded badge at 0.9 size. For example, address "abc" and label "copy" give "abc copy" with
     * both spans on indices 4 to 8. If anything throws, such as a missing context, an empty
     * builder comes back instead.
     */
    private fun buildCopyableAddress(address: String?): SpannableStringBuilder {
        try {
            val builder = SpannableStringBuilder()

            val addressSpan = SpannableString(address + " ")
            builder.append(addressSpan)

            val copyText = getString(R.string.copy).toLowerCase()
            val copySpan = SpannableString(copyText)
            val backgroundSpan = RoundedBackgroundSpan(
                ContextCompat.getColor(context ?: throw NullPointerException(),
                        R.color.c0A72FF),
                ContextCompat.getColor(context ?: throw NullPointerException(),
                        R.color.c_white),
                8f,
                15f, 15f, 10f
            )

            builder.append(copySpan)
            // The span range is counted back from the end, so it always covers exactly the label
            // that was just appended, whatever the address length.
            builder.setSpan(backgroundSpan, builder.length - copySpan.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(RelativeSizeSpan(0.9f), builder.length - copySpan.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            return builder
        } catch (e: Throwable) {
            return SpannableStringBuilder()
        }
    }

    private fun copyToClipboard(text: String?) {
        // This uses the android.text ClipboardManager, whose text property sets the clipboard's
        // plain text directly; the toast is shown once the text is set.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = text
        Toaster.show(R.string.address_copied)
    }

    /**
     * Fills every view in the sheet and attaches its listeners. Any exception stops the binding at
     * that step, so the later views keep their layout defaults; the error is only logged.
     */
    private fun bindContent(contentView: View) {
        try {
            val wallet: TomoWallet? = walletProvider?.getActiveWallet(true)

            val viewPager = contentView.findViewById<StaticViewPager>(R.id.viewPager)

            // With swiping off, the pager changes page only through ShowSecondPageListener on the
            // info icon and ShowFirstPageListener on the back arrow.
            viewPager.setPagingEnabled(false)

            contentView.findViewById<FontText>(R.id.txtTokenName).apply {
                this.text = "${viewModel?.tokenName} TRC21"
            }
            contentView.findViewById<ImageView>(R.id.imgTokenInfo).apply {
                // For TOMO the icon is invisible and so takes no touches, which means the second
                // page is never opened for that type.
                this.visibility = if (viewModel?.type == "TOMO") View.INVISIBLE else View.VISIBLE
                this.setOnTouchListener(ScaleTouchListener(ShowSecondPageListener(contentView)))
            }

            // INVISIBLE rather than GONE keeps the name row's space in the layout when the wallet
            // has no name.
            if (wallet?.walletName.isNullOrEmpty()) {
                contentView.findViewById<FontText>(R.id.txtAccountName).apply {
                    this.visibility = View.INVISIBLE
                }
            } else {
                contentView.findViewById<FontText>(R.id.txtAccountName).apply {
                    this.text = String.format(getString(R.string.account_address), wallet?.walletName)
                    this.visibility = View.VISIBLE
                }
            }
            // The QR code encodes the raw wallet address as a 700 by 700 pixel bitmap with a
            // margin of 1.
            val qrCode = QRCode.from(wallet?.address)
            qrCode.withHint(EncodeHintType.MARGIN, "1")
            qrCode.withSize(700, 700)
            contentView.findViewById<ImageView>(R.id.imgQrCode).apply {
                this.setImageBitmap(qrCode.bitmap())
            }

            // Three cases: TOMO shows the bundled logo, another type with a non-empty image URL
            // loads it through Picasso, and anything else hides the thumbnail.
            contentView.findViewById<RoundedImageView>(R.id.imgThumbs).apply {
                if (viewModel?.type == "TOMO") {
                    this.setImageResource(R.drawable.ic_logo_bg_white)
                    this.visibility = View.VISIBLE
                } else if ((viewModel?.tokenImgUrl?.length ?: 0) > 0) {
                    Picasso.get().load(viewModel?.tokenImgUrl).into(this)
                    this.visibility = View.VISIBLE
                } else {
                    this.visibility = View.GONE
                }
            }

            // The address is shown in two parts; the second one carries the "copy" label
            val addressHead = wallet?.address?.substring(0, 28)
            // The tail is the address with the head text removed. A 42-character address, for
            // example, gives a 28-character head and a 14-character tail.
            val addressTail = wallet?.address?.replace(addressHead!!, "")
            contentView.findViewById<FontText>(R.id.txtWalletAddress1).apply {
                this.text = addressHead
            }
            contentView.findViewById<FontText>(R.id.txtWalletAddress2).apply {
                this.setText(buildCopyableAddress(addressTail), TextView.BufferType.SPANNABLE)
            }

            contentView.findViewById<TWButton>(R.id.btnSendToken).apply {
                val sendLabel= getString(R.string.send) + " %s"
                this.text = String.format(sendLabel, viewModel?.tokenSymbol)
            }
            contentView.findViewById<FontText>(R.id.txtContent11).apply {
                this.text = String.format(getString(R.string.dex_instruct_1), viewModel?.tokenSymbol)
            }
            contentView.findViewById<FontText>(R.id.txtContent12).apply {
                this.text = String.format(getString(R.string.dex_instruct_2), viewModel?.tokenSymbol)
            }
            contentView.findViewById<FontText>(R.id.txtTokenInfo).apply {
                this.text = String.format(getString(R.string.token_info_1), viewModel?.tokenSymbol)
            }

            // Tapping anywhere in the address block copies the full address, not just the part
            // shown on either line.
            contentView.findViewById<LinearLayout>(R.id.layoutWalletAddress).apply {

                this.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        copyToClipboard(wallet?.address)
                    }
                }))
            }

            AppLogger.log("TRC21TokenDetailFragment > setContent: " + wallet?.backupStatus + " " + wallet?.createFrom)
            // The backup prompt appears only for a wallet that exists, has backupStatus 0, and was
            // not watch-only (created from an address).
            if (wallet != null && wallet.backupStatus == 0
                    && wallet.createFrom != WalletType.ADDRESS) {
                contentView.findViewById<FontText>(R.id.txtContent1).apply {
                    this.visibility = View.VISIBLE
                }
                contentView.findViewById<FontText>(R.id.btnBackupWallet).apply {
                    this.visibility = View.VISIBLE
                    this.setOnTouchListener(ScaleTouchListener(BackupPromptListener(requireActivity() as BaseActivity)))
                }
            } else {
                contentView.findViewById<FontText>(R.id.txtContent1).apply {
                    this.visibility = View.GONE
                }
                contentView.findViewById<FontText>(R.id.btnBackupWallet).apply {
                    this.visibility = View.GONE
                }
            }
            // The listener dismisses the sheet before it logs the send click and calls the
            // callback, so the caller acts on a closed sheet.
            contentView.findViewById<TWButton>(R.id.btnSendToken).apply {
                this.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        with(EventNames.Companion) { amplitude?.logEvent(clickSend) }
                        callback?.onPrimaryAction(viewModel)
                    }
                })
            }
            contentView.findViewById<TWButton>(R.id.btnSecondary).apply {
                this.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss()
                        callback?.onSecondaryAction(viewModel)
                    }
                })
            }
            contentView.findViewById<FontText>(R.id.btnTransactionHistory).apply {
                this.setOnTouchListener(ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        dismiss()
                        // Type 1 with the token address as key narrows the list to this token; the
                        // label carries the token name.
                        val filter = TransactionFilter().apply {
                            this.type = 1
                            this.key = viewModel?.tokenAddress
                            this.label = viewModel?.tokenName
                        }
                        // Only non-TOMO tokens pass the filter; TOMO opens the transaction list
                        // with no filter. The context!! throws if the sheet is no longer attached.
                        if (viewModel?.type != "TOMO") {
                            TransactionListNavigator().openTransactionList(this@TokenDetailSheet.context!!, filter)
                        } else {
                            TransactionListNavigator().openTransactionList(this@TokenDetailSheet.context!!)
                        }
                    }
                }))
            }

            // Detail rows and the back arrow exist only for non-TOMO tokens, the only ones whose
            // second page can be reached.
            if (viewModel?.type != "TOMO") {

                contentView.findViewById<LinearLayout>(R.id.layoutTokenDetail).apply {
                    this.addView(TransactionDetailView(this@TokenDetailSheet.context!!, getString(R.string.contract), viewModel?.tokenAddress
                            ?: "", "", true).rootView)
                    this.addView(TransactionDetailView(this@TokenDetailSheet.context!!, getString(R.string.name), viewModel?.tokenName?.trim() ?: "", "", false).rootView)
                    this.addView(TransactionDetailView(this@TokenDetailSheet.context!!, getString(R.string.symbols), viewModel?.tokenSymbol?.trim()
                            ?: "", "", false).rootView)
                    // The raw supply is divided by 10 to the power of decimals, or 10 to the power
                    // 1 when decimals is null, and kept to 2 places with HALF_DOWN. For example,
                    // "1234567" with 2 decimals gives 12345.67, and "12345" with 3 decimals gives
                    // 12.345, which rounds to 12.34.
                    var totalSupply = BigDecimal(viewModel?.totalSupply)
                            .divide(BigDecimal.TEN.pow(viewModel?.decimals ?: 1), 2, RoundingMode.HALF_DOWN).toPlainString()
                    totalSupply = String.format("%s %s", totalSupply, viewModel?.tokenSymbol)
                    this.addView(TransactionDetailView(this@TokenDetailSheet.context!!, getString(R.string.total_supply),
                            totalSupply, "", false).rootView)
                }

                contentView.findViewById<ImageView>(R.id.imgBack).apply {
                    this.setOnTouchListener(ScaleTouchListener(ShowFirstPageListener(contentView)))
                }
            }
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before the dialog is built, so that the dialog uses the
        // custom bottom-sheet theme.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            val bottomSheet = this.findViewById<View>(R.id.design_bottom_sheet)
            // The sheet container fills the parent height, and a 700dp peek height lets it open
            // mostly expanded. requestLayout then applies the new size.
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            BottomSheetBehavior.from(bottomSheet).peekHeight = DeviceUtil.dpToPx(700)

            view?.requestLayout()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)

        // The layout is inflated with no parent, so the dialog's content view decides its layout
        // params.
        val contentView = View.inflate(context, R.layout.fragment_dex_token_detail, null)
        dialog.setContentView(contentView)

        // contentView has a parent only after setContentView, and that parent is the sheet
        // container whose CoordinatorLayout params hold the BottomSheetBehavior.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        (params.behavior as? BottomSheetBehavior<*>)?.addBottomSheetCallback(bottomSheetCallback)
        val layoutParams = dialog.window?.attributes
        // A dim amount of 0.8 darkens the screen behind the sheet heavily.
        layoutParams?.dimAmount = 0.8f
        dialog.window?.attributes = layoutParams

        // Binding comes last, once the content view is attached to the dialog.
        bindContent(contentView)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // The token-click event is logged before the fragment transaction is committed, on every
        // call to show.
        with(EventNames.Companion) { amplitude?.logEvent(clickToken) }
        super.show(manager, tag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This property is initialised during construction, so it already exists when setupDialog
     * attaches it. Only STATE_HIDDEN does anything: a sheet swiped away dismisses the fragment
     * instead of leaving an empty dialog.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> dismiss()
                BottomSheetBehavior.STATE_COLLAPSED -> {
                }
                BottomSheetBehavior.STATE_EXPANDED -> {
                }
                BottomSheetBehavior.STATE_DRAGGING-> {
                }
                BottomSheetBehavior.STATE_SETTLING -> {
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * These are nested, not inner, classes: each holds only the content view and looks up the
     * pager on every tap, switching pages with animation.
     */
    class ShowFirstPageListener(private val contentView: View) : ScaleTouchListener.Callback {
        override fun onTapped(view: View?) {
            contentView.findViewById<StaticViewPager>(R.id.viewPager).setCurrentItem(0, true)
        }
    }

    class ShowSecondPageListener(private val contentView: View) : ScaleTouchListener.Callback {
        override fun onTapped(view: View?) {
            contentView.findViewById<StaticViewPager>(R.id.viewPager).setCurrentItem(1, true)
        }
    }

    /**
     * Opens the backup instruction screen from the activity passed in, so it needs the activity
     * that hosts this sheet.
     */
    class BackupPromptListener(private val activity: BaseActivity) : ScaleTouchListener.Callback {
        override fun onTapped(view: View?) {
            // An empty address backs up the active wallet.
            BackupInstructionNavigator.launcher.openBackupInstruction(activity, "")
        }
    }
}
