/*
 * Drives the PIN screen for a PinCodePresenter. Keypad taps go to the presenter, which calls back
 * through the PinCodeView methods to redraw the six dots, set the title, show errors and run the
 * fingerprint dialog. The presenter is created last in onCreate and started with init. It is
 * paused in onPause, has dispose called on each resume that follows a pause, and is closed in
 * onDestroy.
 */
package com.alrobex.wallet.ui.securityAccess.pinCode

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.wallet.util.Toaster
import com.alrobex.wallet.base.BaseActivity
import com.zoidpay.zoidpaywallet.R

/**
 * The PIN screen: six dots and a keypad. Started by PinCodeAccessRouter for a result; RESULT_OK
 * when the PIN (or a fingerprint) passed, or a new PIN was saved.
 */
class PinCodeAccessActivity : BaseActivity(), PinCodeView {

    private lateinit var presenter: PinCodePresenter
    private lateinit var dots: List<ImageView>
    private var fingerprintDialog: AlertDialog? = null
    /**
     * True between onPause and the next onResume, so the first resume after onCreate does not call
     * dispose.
     */
    private var paused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // thumbnail.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_pin_code)
        dots = listOf(R.id.imgPinDot1, R.id.imgPinDot2, R.id.imgPinDot3, R.id.imgPinDot4, R.id.imgPinDot5, R.id.imgPinDot6)
            .map { findViewById<ImageView>(it) }
        val keys = listOf(R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3, R.id.btnKey4,
            R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9)
        // The digit sent is the list index, so the ids must stay in order 0 to 9. presenter is
        // read only when a key is tapped, after onCreate has set it.
        keys.forEachIndexed { digit, id ->
            findViewById<View>(id).setOnClickListener { presenter.onDigitEntered(digit) }
        }
        // A tap removes the last digit through onClearPin, and a long press empties the PIN
        // through onDeletePin; returning true stops the long press from also firing a tap.
        findViewById<View>(R.id.btnKeyDelete).apply {
            setOnClickListener { presenter.onClearPin() }
            setOnLongClickListener {
                presenter.onDeletePin()
                true
            }
        }
        presenter = PinCodePresenter2(this)
        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
            presenter.dispose()
        }
    }

    override fun onPause() {
        presenter.pause()
        paused = true
        super.onPause()
    }

    override fun onDestroy() {
        fingerprintDialog?.dismiss()
        presenter.close()
        super.onDestroy()
    }

    override fun getContext(): Context = this

    /** The PIN is checked at once, so there is no busy state to show. */
    override fun setLoading(loading: Boolean) {
    }

    override fun onResult(result: Int) {
        // Mode 1 (create) asks for a new pass code; mode 0 (verify) and mode 2 (change) both show
        // the enter-pass-code title.
        setHeaderTitle(if (result == 1) R.string.enter_new_pass_code else R.string.enter_pass_code)
    }

    override fun displayErrorMessage(message: String) {
        findViewById<TextView>(R.id.txtPinError).apply {
            text = message
            visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun displayFingerprintMsg(code: Int, msg: String?, op: Int) {
        // op 0 closes the screen 500 ms after showing the message, and -2 only dismisses the
        // dialog. Any other op shows msg, or the invalid-fingerprint text when msg is null.
        when (op) {
            0 -> {
                fingerprintDialog?.setMessage(msg)
                // The message stays a moment before the screen closes.
                Handler(Looper.getMainLooper()).postDelayed({ finishWithSuccess() }, 500)
            }
            -2 -> fingerprintDialog?.dismiss()
            else -> fingerprintDialog?.setMessage(msg ?: getString(R.string.invalid_fingerprint))
        }
    }

    override fun showFingerprintDialog() {
        // The dialog cannot be cancelled, so back or an outside tap cannot close it; the
        // use-pass-code button tells the presenter first and then dismisses it.
        fingerprintDialog = AlertDialog.Builder(this)
            .setTitle(R.string.dialog_title_auth)
            .setMessage(R.string.touch_fingerprint_sensor)
            .setNegativeButton(R.string.use_pass_code) { dialog, _ ->
                presenter.onFingerprintDismissed()
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    override fun showError(message: String?) {
        Toaster.show(message)
    }

    override fun setHeaderTitle(title: Int) {
        findViewById<TextView>(R.id.txtPinTitle).setText(title)
    }

    override fun finishWithSuccess() {
        fingerprintDialog?.dismiss()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun updatePinDots(pin: List<Int>) {
        // The first pin.size dots are filled: three digits fill dots 1 to 3 and leave dots 4 to 6
        // empty.
        dots.forEachIndexed { index, dot ->
            dot.setImageResource(if (index < pin.size) R.drawable.pin_dot_filled else R.drawable.pin_dot_empty)
        }
    }
}
