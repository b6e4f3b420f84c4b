/*
 * Explains wrapping and unwrapping a token on a bridge and hands the chosen link back to the
 * caller. newInstance stores the view model, a WalletInteract and the callback only in fields, not
 * in arguments. setupDialog inflates the layout, attaches a dismiss-on-hide callback, dims the
 * window and calls populateContent. That method formats the texts with the token symbol, loads the
 * token image and sets up two tap handlers. Each tap dismisses the sheet and then passes the wrap
 * or unwrap prefix plus the symbol to the callback. onStart makes the sheet full height with a 550
 * dp peek, and every show call first logs an analytics event.
 */
package com.alrobex.wallet.ui.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import app.analytics.events.EventNames
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletService
import app.candidate.detail.AccountTokenViewModel
import app.wallet.core.util.AppLogger
import app.wallet.util.DeviceUtil
import app.wallet.util.ScaleTouchListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import com.alrobex.wallet.custom.view.FontText
import com.zoidpay.zoidpaywallet.R
import java.util.HashMap

class TomoBridgeSheet : BottomSheetDialogFragment() {
    /**
     * Set only by newInstance; when it is null, every symbol below formats as the text null and
     * the image URL is null.
     */
    private var viewModel: AccountTokenViewModel? = null
    private var loader: WalletService? = null
    /**
     * Receives the link built from wrapUrl or unwrapUrl; taps do nothing beyond dismissing when it
     * is null.
     */
    private var callback: Callback? = null
    private var viewCache: HashMap<*, *>? = null
    /**
     * The symbol is appended directly with no separator, so the symbol ABC yields this prefix
     * followed by ABC.
     */
    val wrapUrl = "https://bridge.example/wrap/"
    val unwrapUrl = "https://bridge.example/unwrap/"

    private val sheetCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }

    interface Callback {
        fun onLinkSelected(url: String)
    }

    private fun populateContent(view: View) {
        try {
            loader?.getActiveWallet(true)
            // The intro and second-line strings take the symbol twice, and the first-line strings
            // take it once, matching the argument counts passed.
            view.findViewById<FontText>(R.id.txtBridgeIntro).text = String.format(
                getString(R.string.bridge_introduct),
                viewModel?.tokenSymbol,
                viewModel?.tokenSymbol
            )
            view.findViewById<FontText>(R.id.txtWrap1).text =
                String.format(
                    getString(R.string.wrap_token),
                    viewModel?.tokenSymbol
                )
            view.findViewById<FontText>(R.id.txtWrap2).text = String.format(
                getString(R.string.wrap_token_intro),
                viewModel?.tokenSymbol,
                viewModel?.tokenSymbol
            )
            view.findViewById<FontText>(R.id.txtUnWrap1).text = String.format(
                getString(R.string.un_wrap_token),
                viewModel?.tokenSymbol
            )
            view.findViewById<FontText>(R.id.txtUnWrap2).text = String.format(
                getString(R.string.un_wrap_token_intro),
                viewModel?.tokenSymbol,
                viewModel?.tokenSymbol
            )

            // Both images show the same token image URL.
            Picasso.get()
                .load(viewModel?.tokenImgUrl)
                .into(view.findViewById<ImageView>(R.id.imgToken1))
            Picasso.get()
                .load(viewModel?.tokenImgUrl)
                .into(view.findViewById<ImageView>(R.id.imgToken2))

            view.findViewById<LinearLayout>(R.id.layoutWrap).setOnTouchListener(
                ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        // Dismisses before notifying, so the sheet is already closing when the
                        // caller acts on the link.
                        dismiss()
                        if (callback != null) {
                            callback!!.onLinkSelected("$wrapUrl${viewModel?.tokenSymbol}")
                        }
                    }
                })
            )

            view.findViewById<LinearLayout>(R.id.layoutUnWrap).setOnTouchListener(
                ScaleTouchListener(object : ScaleTouchListener.Callback {
                    override fun onTapped(view: View?) {
                        dismiss()
                        if (callback != null) {
                            callback!!.onLinkSelected("$unwrapUrl${viewModel?.tokenSymbol}")
                        }
                    }
                })
            )
        } catch (e: Exception) {
            // A failure part way through leaves earlier texts set and later views, including the
            // tap handlers, unset.
            AppLogger.e(e)
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            // design_bottom_sheet is the Material sheet frame. Its MATCH_PARENT height lets the
            // sheet expand to full screen, while peekHeight sets the collapsed height.
            val bottomSheet = dialog!!.findViewById<View>(R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            val behavior = BottomSheetBehavior.from(bottomSheet)
            behavior.peekHeight = DeviceUtil.dpToPx(550)
            // Re-lays out so that the new height and peek take effect on the sheet that is already
            // shown.
            view?.requestLayout()
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(
        dialog: Dialog,
        style: Int
    ) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.fragment_tomo_bridge, null)
        dialog.setContentView(contentView)
        val layoutParams = (contentView.parent as View)
            .layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior
        if (behavior is BottomSheetBehavior<*>) {
            behavior.addBottomSheetCallback(sheetCallback)
        }

        //set the background dim
        var params: WindowManager.LayoutParams? = null
        if (dialog.window != null) {
            params = dialog.window!!.attributes
        }
        if (params != null) {
            // Same 80% background dim as the other sheets that use this theme.
            params.dimAmount = 0.8f
        }
        dialog.window?.setAttributes(params)
        populateContent(contentView)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Logged on every show call before the dialog appears, and skipped if amplitude is null.
        with(EventNames.Companion) { amplitude?.logEvent(clickToken) }
        super.show(manager, tag)
    }

    //Call this during onDestroyView().
    fun clearCache() {
        if (viewCache != null) {
            viewCache?.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    companion object {
        fun newInstance(
            viewModel: AccountTokenViewModel,
            callback: Callback
        ): TomoBridgeSheet {
            val sheet = TomoBridgeSheet()
            sheet.viewModel = viewModel
            // A new WalletInteract is made for each sheet, and populateContent calls
            // getActiveWallet on it.
            sheet.loader = WalletInteract(null)
            sheet.callback = callback
            return sheet
        }
    }
}
