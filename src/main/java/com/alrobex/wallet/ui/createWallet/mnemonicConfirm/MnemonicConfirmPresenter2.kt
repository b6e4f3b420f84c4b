/*
 * Checks a typed recovery phrase against the stored phrase for the wallet named by the launch
 * intent's "WALLET" extra, and on a match records the wallet as backed up. init loads the stored
 * phrase through WalletSecretInteract.getSeed, looks up the wallet with findWalletById and keeps
 * it in the wallet field. showMnemonic fetches the phrase again and compares it with the input,
 * then either calls saveWallet or sends the view a highlighted copy of the input. saveWallet
 * depends on init having set wallet first. Every result reaches the user through
 * MnemonicConfirmView callbacks.
 */
package com.alrobex.wallet.ui.createWallet.mnemonicConfirm

import android.content.Intent
import androidx.core.content.ContextCompat
import app.chain.service.MessageSigner
import app.chain.service.MessageSignerBuilder
import app.config.store.RealAppConfigRepository
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger
import app.wallet.util.SpanStyler
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.zoidpay.zoidpaywallet.R

class MnemonicConfirmPresenter2(private var view: MnemonicConfirmView) : MnemonicConfirmPresenter {


    private val walletRepository: WalletInteract = WalletInteract()
    private val appConfigRepository: RealAppConfigRepository = RealAppConfigRepository(null)
    /**
     * Built eagerly when the presenter is created, so the view must already supply a Context. It
     * also provides the word list used for autocomplete.
     */
    private val client: MessageSigner =
        MessageSignerBuilder().setContext(view.getContext()).setNetwork(NetworkConfig.accessor.getProvider())
            .buildSigner()

    /**
     * Lazy, so the intent is read on first use; the cast needs the view's Context to be a
     * BaseActivity.
     */
    val intent: Intent by lazy {
        (view.getContext() as BaseActivity).intent
    }

    val mnemonic: String by lazy {
        // A missing extra gives an empty string, which is then used both as the seed lookup key
        // and as the wallet id.
        intent.getStringExtra("WALLET") ?: ""
    }

    private var wallet: TomoWallet? = null

    private val wordList: List<String> = client.getMnemonicWords()

    override fun getMnemonicWords(): List<String> = wordList

    fun getView(): MnemonicConfirmView {
        return view
    }


    private fun saveWallet() {
        // Requires init to have found the wallet; otherwise an error is shown here.
        val current = wallet
        if (current == null) {
            view.showError("No wallet found or no mnemonic found!")
            return
        }
        // The status is changed on the object before update is called, so the new value is part of
        // what update receives.
        current.backupStatus = 1
        walletRepository.update(current, 0, 0, object : Repository.Callback<TomoWallet> {
            override fun onError(exception: Exception) {
                view.onError(exception)
            }

            override fun onSuccess(item: TomoWallet) {
                view.showSelectedWord(item.address)
            }
        })
    }


    override fun showMnemonic(content: String) {
        // Fetches the stored phrase again on each confirm instead of keeping it in the presenter.
        WalletSecretInteract().getSeed(mnemonic, object : Repository.Callback<StringBuilder> {
            override fun onSuccess(seed: StringBuilder?) {
                val seedToString = seed.toString().trim()

                // The comparison ignores case but not inner spacing: "Apple zoo" matches "apple
                // zoo", but "apple  zoo" with two spaces does not.
                if (seedToString.toLowerCase() == content.toLowerCase()) {
                    saveWallet()
                    // Clears the StringBuilder after a match so that the phrase text is not kept
                    // in it.
                    seed?.clear()
                    return
                }
                // Collect the entered words that are not in the mnemonic word list
                val mnemonics: List<String> = content.split(" ")
                val subListValue = ArrayList<String>()
                // Each token whose lowercase form is not in mnemonicWords is collected in its
                // original case. For "Apple qqq", only "qqq" is collected if "apple" is a list
                // word.
                mnemonics.forEach { it1 ->
                    if (!mnemonicWords.contains(it1.toLowerCase())) subListValue.add(
                        it1
                    )
                }
                AppLogger.info("MnemonicConfirmPresenter > checkMnemonic: ${subListValue.joinToString(separator = "-")}")
                // Within the full input, the collected words are styled bold in the cff3b30
                // colour, and the view shows the result together with its error label.
                view.showHighlightedText(
                    SpanStyler.utils.boldListWithColor(
                        content,
                        subListValue,
                        ContextCompat.getColor(view.getContext(), R.color.cff3b30)
                    )
                )
            }

            override fun onError(exception: Exception) {
                view.showError("No wallet found or no mnemonic found!")
            }
        })


    }

    /**
     * No callbacks are tracked, so close and dispose have nothing to release.
     */
    override fun close() {
    }

    override fun dispose() {
    }

    override fun init() {
        WalletSecretInteract().getSeed(mnemonic, object : Repository.Callback<StringBuilder> {
            override fun onSuccess(seed: StringBuilder?) {

                // An absent or empty seed is reported with the same message as a missing wallet.
                if (seed == null || !seed.toString().isNotEmpty()) {
                    view.showError("No wallet found or no mnemonic found!")
                } else {
                    // The intent extra also serves as the wallet id; the wallet found here is the
                    // one saveWallet later updates.
                    wallet = walletRepository.findWalletById(mnemonic, true)
                    if (wallet != null) {
                        // The split words go to the view, and MnemonicConfirmActivity only clears
                        // its error label in response.
                        val words: List<String> = seed.toString().split(" ").toList()
                        view.showWords(words)
                        seed.clear()
                    } else {
                        view.showError("No wallet found or no mnemonic found!")
                    }
                }
            }

            override fun onError(exception: Exception) {
                view.showError("No wallet found or no mnemonic found!")
            }
        })


    }
}
