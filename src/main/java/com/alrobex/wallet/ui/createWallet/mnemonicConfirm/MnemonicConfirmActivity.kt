/*
 * Hosts the screen where the user retypes their recovery phrase to confirm a backup. onCreate
 * blocks screenshots, builds MnemonicConfirmPresenter2, wires the input field and then calls
 * presenter.init. That order matters because initViews reads presenter.mnemonicWords for
 * autocomplete. Tapping confirm passes the trimmed text to presenter.showMnemonic, which answers
 * through this view: showHighlightedText marks unknown words and shows the wrong-phrase label, and
 * showSelectedWord opens the backup-done screen with the wallet address and closes this one. Any
 * edit to the text hides the label again.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicConfirm

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import app.navigation.BackupDoneNavigator
import app.res.ResourceIds
import app.wallet.core.util.AppLogger
import app.wallet.util.Toaster
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.zoidpay.zoidpaywallet.R
import io.reactivex.disposables.CompositeDisposable

class MnemonicConfirmActivity : BaseActivity(), MnemonicConfirmView, View.OnClickListener {


    /**
     * Gives the presenter this activity as the Context it uses to build its signer, read the
     * launch intent and resolve colours.
     */
    override fun getContext(): Context {
        return this
    }

    /**
     * Assigned in onCreate before initViews runs; because it is lateinit, reading it earlier
     * throws.
     */
    lateinit var presenter: MnemonicConfirmPresenter
    private val disposables = CompositeDisposable()
    private val mnemonicWords = arrayListOf<String>()
    private val selectedWords = arrayListOf<String>()

    private fun initViews() {
        // A failure while wiring the views is only logged, so the screen can be left without
        // autocomplete or a working confirm button.
        try {
            findViewById<FontText>(ResourceIds.txtWrongPhrase).visibility = View.GONE

            findViewById<AppCompatMultiAutoCompleteTextView>(ResourceIds.edtPassPhrase).apply {
                imeOptions = EditorInfo.IME_ACTION_DONE
                setRawInputType(InputType.TYPE_CLASS_TEXT)
                this@MnemonicConfirmActivity.findViewById<TWButton>(ResourceIds.btnConfirm)
                    .setOnClickListener(this@MnemonicConfirmActivity)
                setAdapter(
                    ArrayAdapter(
                        this@MnemonicConfirmActivity,
                        android.R.layout.simple_dropdown_item_1line,
                        presenter.mnemonicWords
                    )
                )
                // Suggestions appear after one typed character.
                threshold = 1
                setTokenizer(WordTokenizer())
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(text: Editable?) {
                    }

                    override fun beforeTextChanged(
                        text: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        text: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        // Hides the wrong-phrase label as soon as the user edits, so an earlier
                        // error does not stay on screen.
                        this@MnemonicConfirmActivity.findViewById<FontText>(ResourceIds.txtWrongPhrase).visibility =
                            View.GONE
                    }
                })
            }
        } catch (ex: Throwable) {
            AppLogger.error("MnemonicConfirmActivity > initViews: ${ex.localizedMessage}")
        }
    }

    private fun confirmMnemonic() {
        findViewById<AppCompatMultiAutoCompleteTextView>(ResourceIds.edtPassPhrase).apply {
            // Only outer whitespace is trimmed, so inner spacing and letter case reach the
            // presenter as typed.
            presenter.showMnemonic(this.text.toString().trim())
        }
    }

    /**
     * The words are not displayed; this call only resets the error label.
     */
    override fun showWords(input: List<String>) {
        findViewById<FontText>(ResourceIds.txtWrongPhrase).visibility = View.GONE
    }

    /**
     * Called with the wallet address once the backup is saved. finish removes this screen, so Back
     * does not return to it.
     */
    override fun showSelectedWord(address: String) {
        BackupDoneNavigator.launcher.openBackupDone(this, address)
        finish()
    }

    override fun showError(content: String) {
        Toaster.show(content)
    }

    override fun showHighlightedText(err: SpannableStringBuilder) {
        findViewById<AppCompatMultiAutoCompleteTextView>(ResourceIds.edtPassPhrase).apply {
            // Passing false keeps the autocomplete dropdown closed for the replaced text, and the
            // cursor is then moved to the end.
            setText(err, false)
            setSelection(this.text.length)
        }
        findViewById<FontText>(ResourceIds.txtWrongPhrase).apply {
            visibility = View.VISIBLE
        }
    }

    /** The check runs at once; there is no busy state to show. */
    override fun setLoading(loading: Boolean) {
    }

    override fun onResult(result: TomoWallet) {
        showSelectedWord(result.address)
    }

    override fun onError(exception: Exception) {
        Toaster.show(exception.localizedMessage)
    }

    override fun onClick(v: View?) {
        // Only the confirm button is handled; a click on any other view matches no branch and does
        // nothing.
        when (v!!) {
            findViewById<TWButton>(ResourceIds.btnConfirm) -> confirmMnemonic()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the phrase out of screenshots and the recent-apps preview.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        setContentView(R.layout.activity_mnemonic_confirm)
        setupToolbar(false)
        presenter = MnemonicConfirmPresenter2(this)
        initViews()
        presenter.init()
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
