/*
 * Shows a token's details in a bottom sheet built entirely inside setupDialog. newInstance turns
 * the token into JSON in the arguments, and tokenInfo parses it back the first time populateRows
 * reads it. setupDialog inflates the layout and attaches a callback that dismisses the fragment
 * once the sheet is hidden. It then dims the window and fills a container with four rows. Any
 * exception while the rows are built is logged, and the sheet stays open with whatever rows were
 * already added.
 */
package com.alrobex.wallet.ui.dAppBrowser.signmessage

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import app.wallet.core.util.AppLogger
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.alrobex.wallet.custom.view.TransactionDetailView
import com.alrobex.wallet.model.pojo.token.TRC20TokenInfo
import com.zoidpay.zoidpaywallet.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.HashMap

/**
 * Bottom sheet listing a token's contract address, name, symbol and total supply. tokenInfo is
 * kept in the arguments, so a sheet that the system makes again shows it too.
 */
class LogUtils: BottomSheetDialogFragment() {


    /**
     * Parsed only on first read, which happens inside populateRows, so a missing arguments bundle
     * makes requireArguments throw into that method's catch instead of crashing.
     */
    private val tokenInfo: TRC20TokenInfo by lazy { Gson().fromJson(requireArguments().getString("tokenInfo"), TRC20TokenInfo::class.java) }
    private var viewCache: HashMap<*, *>? = null

    companion object Factory {
        fun newInstance(tokenInfo: TRC20TokenInfo): LogUtils {
            val sheet = LogUtils()
            // The key must match the one the lazy tokenInfo reads back.
            sheet.arguments = Bundle().apply { putString("tokenInfo", Gson().toJson(tokenInfo)) }
            return sheet
        }
    }


    private val sheetCallback: BottomSheetBehavior.BottomSheetCallback = object :
        BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Only STATE_HIDDEN triggers a dismiss, which removes the fragment as well as the
            // dialog; other states are ignored.
            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }


    private fun populateRows(view: View) {

        try {

            view.findViewById<LinearLayout>(R.id.containerView).apply {
                // Cleared first so that populating the same view again replaces the rows instead
                // of appending duplicates.
                this.removeAllViews()

                // Only this contract row passes true as the last argument; the other three pass
                // false.
                addView(
                    TransactionDetailView(
                        this@LogUtils.context!!,
                        getString(R.string.contract),
                        tokenInfo.tokenAddress ?: "",
                        "",
                        true
                    ).rootView
                )

                addView(
                    TransactionDetailView(
                        this@LogUtils.context!!,
                        getString(R.string.name),
                        tokenInfo.name?.trim() ?: "",
                        "",
                        false
                    ).rootView
                )

                addView(
                    TransactionDetailView(
                        this@LogUtils.context!!,
                        getString(R.string.symbols),
                        tokenInfo.symbol?.trim() ?: "",
                        "",
                        false
                    ).rootView
                )

                // Scales the raw supply down by 10^decimals, keeping two places, or divides by 10
                // when decimals is null. For example, 1234567 with 4 decimals gives 123.4567,
                // shown as 123.46. With HALF_DOWN, an exact 0.125 becomes 0.12.
                val total =
                    BigDecimal(tokenInfo.totalSupply)
                        .divide(
                            BigDecimal.TEN.pow(
                                tokenInfo.decimals ?: 1
                            ),
                            2,
                            RoundingMode.HALF_DOWN
                        )

                // The symbol is not trimmed here, unlike the symbol row, and a null symbol prints
                // as the text null.
                val totalSupply =
                    String.format(
                        "%s %s",
                        total.toPlainString(),
                        tokenInfo.symbol
                    )

                addView(
                    TransactionDetailView(
                        this@LogUtils.context!!,
                        getString(R.string.total_supply),
                        totalSupply,
                        "",
                        false
                    ).rootView
                )
            }

        } catch (e: Exception) {
            // Rows added before the failure stay visible. For example, a supply the BigDecimal
            // constructor rejects leaves just the first three rows.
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

    /**
     * The content is set up here on the dialog rather than in onCreateView, which is why the
     * restricted-API lint check is suppressed.
     */
    @SuppressLint("RestrictedApi")
    override fun setupDialog(
        dialog: Dialog,
        style: Int
    ) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.fragment_token_info, null)
        dialog.setContentView(contentView)
        // Once content is set on the BottomSheetDialog, its parent is the sheet frame inside a
        // CoordinatorLayout, so its layout params carry the BottomSheetBehavior.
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
            // Darkens the area behind the sheet to 80% dim.
            params.dimAmount = 0.8f
        }
        dialog.window?.setAttributes(params)

        // Runs after setContentView so that rows go into the attached layout.
        populateRows(contentView)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    //Call this during onDestroyView().
    fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Done after super so the cache is cleared once the view is torn down.
        clearCache()
    }

}
