/*
 * Lets the user pick a recipient address and the token to send, then reports both through
 * Callback.onAddressSelected. The address comes from a clipboard shortcut, a preset address or
 * typed input, and each is checked with KeyValidator before it is reported. The token comes from
 * setToken, or from the list stored for the current account, deduplicated by token address. If
 * reading that list throws, the code fetches the wallet's balance, then a price, then the
 * account's tokens from TomoBlackApi, in that order. One token is chosen automatically, while
 * several are shown as tappable cells, and every Rx subscription sits in one CompositeDisposable
 * that is cleared with the view.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.content.ClipboardManager
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.transition.Slide

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaychang.srv.SimpleRecyclerView
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.model.pojo.token.AccountToken2
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.alrobex.wallet.model.pojo.token.TokenPrice
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.zoidpay.zoidpaywallet.R

import app.home.asset.cell.HomeTokenCell
import app.accounttoken.AccountTokenInteract
import app.accounttoken.AccountTokenInteractor
import app.candidate.detail.AccountTokenViewModel
import app.wallet.interact.WalletInteract
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.wallet.core.util.AppLogger
import app.wallet.util.KeyboardUtil
import app.wallet.util.Toaster
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.eth.util.KeyValidator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.math.BigInteger
import java.util.HashSet

import org.json.JSONObject

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val events: EventNames.Companion = EventNames.Companion

/**
 * A fragment whose callback must be set through newInstance before any address is reported.
 */
class AddressFragment: BaseFragment() {

    /**
     * Receives the chosen recipient address together with the token to send.
     */
    interface Callback {
        fun onAddressSelected(address: String, token: TokenBalance)
    }

    companion object {
        // Creates the fragment with its callback and a slide-up enter transition.
        fun newInstance(callback: Callback): AddressFragment {
            // The callback is lateinit, so a fragment built without newInstance throws
            // UninitializedPropertyAccessException on the first report.
            val fragment = AddressFragment()
            fragment.callback = callback
            fragment.enterTransition = Slide(Gravity.BOTTOM)
            return fragment
        }
    }

    private lateinit var callback: Callback
    /**
     * Null until setToken runs or a token list resolves to a single entry; onViewCreated uses it
     * to choose between loading tokens and asking for an address.
     */
    private var selectedToken: TokenBalance? = null
    /**
     * Supplies the selected wallet address used by every network request here.
     */
    private val preferences = WalletInteract()
    private val tomoBlackApi = TomoBlackApi()
    /**
     * Set through setAddress; when it passes KeyValidator, a token choice is reported with it at
     * once.
     */
    private var presetAddress: String = ""
    /**
     * Stays null until onViewCreated builds it, and fetchTokenBalance returns early while it is
     * null.
     */
    private var tokenBalanceClient: EthereumClient? = null
    private var tokenDao: AccountTokenInteractor? = null
    /**
     * Holds every request so that onDestroyView can cancel callbacks that would otherwise call
     * requireView on a destroyed view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Shows the paste shortcut only when the clipboard holds text that passes
     * KeyValidator.INSTANCE.isValidAddress. Otherwise it clears the shortcut and hides it.
     */
    private fun updatePasteLayout() {
        // context!! throws if the fragment is detached, so this runs only from onViewCreated and
        // onResume.
        val clipboard = context!!.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipText = clipboard.text

        if (clipText != null && KeyValidator.INSTANCE.isValidAddress(clipText.toString())) {
            requireView().findViewById<LinearLayout>(R.id.layoutAddressToPaste).visibility = View.VISIBLE
            requireView().findViewById<FontText>(R.id.txtAddressToPaste).text = clipText
        } else {
            requireView().findViewById<FontText>(R.id.txtAddressToPaste).text = ""
            requireView().findViewById<LinearLayout>(R.id.layoutAddressToPaste).visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.part_send_token_contact, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Rechecks the clipboard on every return to the screen, so an address copied in another
        // app appears without rebuilding the view.
        updatePasteLayout()
    }

    override fun onDestroyView() {
        // clear, unlike dispose, leaves the container usable, so a recreated view can add new
        // subscriptions to it.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copies the suggested address into the input field and logs a "Paste" event.
        requireView().findViewById<LinearLayout>(R.id.layoutAddressToPaste).setOnClickListener {
            val address = requireView().findViewById<FontText>(R.id.txtAddressToPaste).text
            requireView().findViewById<LinearLayout>(R.id.layoutAddressToPaste).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.edtRecipientAddress).setText(address)

            val txType = JSONObject()
            txType.put("type", "Paste")
            events.amplitude?.logEvent(events.txAddress, txType)

            // A token is reported only when one is already selected; otherwise the pasted text
            // just fills the field.
            if(selectedToken != null)
                callback.onAddressSelected(requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim(), selectedToken ?: TokenBalance.TOMO_MAINNET_CUSTOM)
        }

        val clientBuilder = MessageSignerBuilder()
        clientBuilder.setContext(context!!)
        clientBuilder.setNetwork(NetworkConfig.accessor.getProvider())
        // Must be built before loadSavedToken runs below, because its failure path reads this
        // client.
        tokenBalanceClient = clientBuilder.buildClient()

        updatePasteLayout()

        // A valid preset fills the field, logs a "Scan" event and moves focus to the recipient
        // layout.
        if(KeyValidator.INSTANCE.isValidAddress(presetAddress)) {
            requireView().findViewById<EditText>(R.id.edtRecipientAddress).setText(presetAddress)
            val txType = JSONObject()
            txType.put("type", "Scan")
            events.amplitude?.logEvent(events.txAddress, txType)
            requireView().findViewById<RelativeLayout>(R.id.layoutRecipient).requestFocus()
        } else {
            requireView().findViewById<EditText>(R.id.edtRecipientAddress).visibility = View.VISIBLE
        }

        requireView().findViewById<EditText>(R.id.edtRecipientAddress).imeOptions = EditorInfo.IME_ACTION_DONE
        requireView().findViewById<EditText>(R.id.edtRecipientAddress).setRawInputType(InputType.TYPE_CLASS_TEXT)
        requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).setLoadMoreView(
            R.layout.item_home_loading_view_dark)

        // Without a token, loading resolves one first; with a token, a valid preset is reported at
        // once and any other case waits for typed input.
        if (selectedToken == null) {
            loadSavedToken()
        } else {
            if(KeyValidator.INSTANCE.isValidAddress(presetAddress)) {
                callback.onAddressSelected(presetAddress, selectedToken!!)
            } else {
                bindAddressInput()
            }
        }
    }

    /**
     * Read in onViewCreated, so it must be set before the view is created to affect the startup
     * branch.
     */
    public fun setAddress(address: String) {
        presetAddress = address
    }

    /**
     * Also read in onViewCreated; setting it first skips token loading entirely.
     */
    public fun setToken(token: TokenBalance) {
        selectedToken = token
    }

    private fun displayTokenList(list: List<AccountTokenViewModel>) {
        try {
            requireView().findViewById<FontText>(R.id.txtHeader).visibility = View.VISIBLE
            // Clearing the cells first means a repeat call replaces the list instead of appending
            // to it.
            requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).removeAllCells()
            Log.d("preFillAddress", presetAddress)
            list.forEachIndexed { _, item ->
                val previewMarkdownItem = HomeTokenCell(false, true, item, AddressItemListener(item, this))
                requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).addCell(previewMarkdownItem)
            }

            requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).hideLoadMoreView()
        } catch (e: Throwable) {
            // Catches failures such as requireView throwing once the view is gone.
            AppLogger.e("AddressFragment > displayTokenList: ${e.localizedMessage}")
        }
    }

    private fun loadRecentAddresses(findToken: TokenBalance) {
        val address = preferences.getSelectedWalletAddress()
        // Requests the account's tokens as page 1 with up to 500 entries.
        disposables.add(tomoBlackApi.getAccountAllTokens(address, 1, 500)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(LoadingStartConsumer)
            .doOnNext { tokenList ->
                if (!isAdded) return@doOnNext

                val addressList = arrayListOf<AccountTokenViewModel>()
                // The token passed in is always placed first, ahead of the fetched tokens.
                addressList.add(AccountTokenViewModel(findToken))

                tokenList.forEach { token ->
                    addressList.add(AccountTokenViewModel(token))
                }

                // A size of 1 means the request returned no tokens. For example, if two tokens
                // come back, the list holds three, so it is saved and shown with findToken at the
                // top.
                if(addressList.size == 1) {
                    if(KeyValidator.INSTANCE.isValidAddress(presetAddress)) {
                        callback.onAddressSelected(presetAddress, addressList[0].toToken())
                    } else {
                        selectedToken = addressList[0].toToken()
                        requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).hideLoadMoreView()
                        KeyboardUtil.showKeyboard(context!!, requireView().findViewById<EditText>(R.id.edtRecipientAddress))
                        bindAddressInput()
                    }
                } else {
                    saveTokenList(addressList)
                    displayTokenList(addressList)
                }
            }
            .doOnError(BalanceErrorLogger)
            .subscribe({ }, { }))
    }

    /**
     * The subclass keeps the generic list type at runtime, so Gson can parse into
     * List<AccountTokenViewModel> despite type erasure.
     */
    class TokenListType: TypeToken<List<AccountTokenViewModel>>()

    private fun loadSavedToken() {
        try {
            val arrayTokens: AccountToken2 =
                AccountTokenInteract().getCurrentAccountToken()

            AppLogger.d("AddressFragment > getTokenFromDB > 182: $arrayTokens")

            val gsonToken: List<AccountTokenViewModel> = Gson().fromJson(
                arrayTokens.data,
                TokenListType().type
            )

            val seen: HashSet<String?> = HashSet()
            // HashSet.add returns false for a repeat, so only the first entry per token address is
            // kept, and null addresses count once. Addresses A, B, A give two entries, so the list
            // is shown.
            val listArrayToken: List<AccountTokenViewModel> = gsonToken.filter { seen.add(it.tokenAddress) }

            AppLogger.d("AddressFragment > getTokenFromDB > 184: $listArrayToken")

            // The branches match loadRecentAddresses: a single token is chosen automatically,
            // several are listed, and none falls back to a default token.
            if(listArrayToken.isNotEmpty()) {
                if (listArrayToken.size == 1) {
                    if(KeyValidator.INSTANCE.isValidAddress(presetAddress)) {
                        callback.onAddressSelected(presetAddress, listArrayToken[0].toToken())
                    } else {
                        selectedToken = listArrayToken[0].toToken()
                        KeyboardUtil.showKeyboard(context!!, requireView().findViewById<EditText>(R.id.edtRecipientAddress))
                        bindAddressInput()
                    }
                } else {
                    displayTokenList(listArrayToken)
                }
            } else {
                // An empty list defaults to a token by exact match on the chain name "AlroBex".
                selectedToken = if(NetworkConfig.accessor.provider.chain == "AlroBex") TokenBalance.TOMO_MAINNET_CUSTOM else TokenBalance.BTT_LOCAL
                KeyboardUtil.showKeyboard(context!!, requireView().findViewById<EditText>(R.id.edtRecipientAddress))
                bindAddressInput()
            }
        } catch (e: Throwable) {
            // Any failure here, including a parse error or missing data, switches to the network
            // path.
            AppLogger.e("AddressFragment > getTokenFromDB > 199: ${e.localizedMessage}")
            fetchTokenBalance()
        }
    }

    /**
     * Receives the subscription and does nothing with it.
     */
    private object LoadingStartConsumer : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {}
    }

    /**
     * Only logs. The error still reaches the empty error consumer in subscribe.
     */
    private object BalanceErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            AppLogger.d("HomePresenter > getTokenBalance: doOnError ${error.localizedMessage}")
        }
    }

    /**
     * Turns an error into a zero balance, so subscribe() without an error consumer receives no
     * error.
     */
    private object BalanceErrorFallback: Function<Throwable, BigInteger> {
        override fun apply(error: Throwable): BigInteger {
            AppLogger.d("HomePresenter > getTokenBalance: onErrorReturn ${error.localizedMessage}")
            return BigInteger.ZERO
        }
    }

    private fun fetchTokenBalance() {
        val address = preferences.getSelectedWalletAddress()
        // getAccountBalance is called with the selected wallet address and BigInteger.ZERO;
        // without a client, nothing is requested.
        val balanceSingle = tokenBalanceClient?.getAccountBalance(address, BigInteger.ZERO) ?: return
        disposables.add(balanceSingle.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).showLoadMoreView() }
            .doOnSuccess(Consumer { balance ->
                if (!isAdded)
                    return@Consumer
                // The balance is stored in decimal string form, with the chain name "AlroBex",
                // which the empty-list default also checks.
                val balanceItem = TokenBalance("", "TOMO", "", balance.toString(), "0", 18, "AlroBex", "", "TOMO")
                // Only a real balance continues the chain; the zero from BalanceErrorFallback is
                // emitted downstream of doOnSuccess, so it triggers no price request.
                fetchTomoPrice(balanceItem)
            })
            .doOnError { error ->
                AppLogger.d("HomePresenter > getTokenBalance: doOnError ${error.localizedMessage}")
                // Hides the loading row on failure, because no later step runs to hide it.
                requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).hideLoadMoreView()
            }
            .onErrorReturn(BalanceErrorFallback)
            .subscribe())
    }

    private object PriceLoadingConsumer : Consumer<Disposable> {
        override fun accept(disposable: Disposable) {}
    }

    /**
     * The 0.0 price is emitted downstream of doOnNext, so an error leaves item.usdPrice unchanged.
     */
    private object PriceErrorFallback: Function<Throwable, TokenPrice> {
        override fun apply(error: Throwable): TokenPrice {
            AppLogger.d("HomePresenter > getTomoPrice: onErrorReturn ${error.localizedMessage}")
            return TokenPrice(0.0)
        }
    }

    private fun fetchTomoPrice(item: TokenBalance) {
        // Fetches the price by a fixed symbol string, whatever the wallet's chain.
        disposables.add(tomoBlackApi.getTokenPrice("TOMO")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(PriceLoadingConsumer)
            .doOnNext { tokenPrice ->
                item.usdPrice = tokenPrice.price
            }
            .doOnError { error ->
                AppLogger.d("HomePresenter > getTomoPrice: doOnError ${error.localizedMessage}")
                requireView().findViewById<SimpleRecyclerView>(R.id.recyclerToken).hideLoadMoreView()
            }
            .onErrorReturn(PriceErrorFallback)
            // The address list loads after a price or after the 0.0 fallback.
            .subscribe { loadRecentAddresses(item) })
    }

    /**
     * Typed input is reported only through Enter or the Done action, and only when the trimmed
     * text passes KeyValidator.
     */
    private fun bindAddressInput() {
        val addressInput: EditText = requireView().findViewById(R.id.edtRecipientAddress)
        addressInput.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Reacts only on key-down, so one Enter press reports once and not again on
                // key-up.
                if ((event?.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if(KeyValidator.INSTANCE.isValidAddress(requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim())) {
                        // Falls back to TokenBalance.TOMO_MAINNET_CUSTOM when no token has been
                        // selected yet.
                        callback.onAddressSelected(requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim(), selectedToken ?: TokenBalance.TOMO_MAINNET_CUSTOM)
                    }
                }

                // Returning false leaves the key event unconsumed, so the field's default handling
                // still runs.
                return false
            }
        })

        addressInput.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if(KeyValidator.INSTANCE.isValidAddress(requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim())) {
                        callback.onAddressSelected(requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim(), selectedToken ?: TokenBalance.TOMO_MAINNET_CUSTOM)
                    }
                    // Returning false lets the IME carry out its default Done handling after the
                    // report.
                    return false
                }
                return false
            }
        })
    }

    private fun saveTokenList(tokens: List<AccountTokenViewModel>) {
        try {
            // Creates the interactor only once and keeps it in tokenDao for later calls.
            if (tokenDao == null) {
                tokenDao = AccountTokenInteract()
            }

            val currentAddress = preferences.getSelectedWalletAddress()
        } catch (e: Throwable) {
            AppLogger.e("AddressFragment > saveTokenList: ${e.localizedMessage}")
        }
    }

    /**
     * Reports the typed address with the token captured at construction, not the item argument
     * that onItemClick receives.
     */
    class AddressItemListener(private val token: AccountTokenViewModel, private val fragment: AddressFragment) : HomeTokenCell.ActionListener {
        override fun onItemClick(item: AccountTokenViewModel) {
            // A tap is checked against the current field text, so the address must be entered
            // before a token is picked.
            if(KeyValidator.INSTANCE.isValidAddress(fragment.requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim())) {
                events.amplitude?.logEvent(events.txSelectToken)
                // After the trim, the regex removes any remaining runs of carriage returns or line
                // feeds inside the text.
                fragment.callback.onAddressSelected(fragment.requireView().findViewById<EditText>(R.id.edtRecipientAddress).text.toString().trim().replace(Regex("(\\r|\\n|\\r\\n)+"), ""), token.toToken())
            } else {
                // On an invalid address, a toast is shown and nothing is reported.
                Toaster.show(R.string.wrong_address)
            }
        }

        override fun onItemToggle(item: AccountTokenViewModel) {
        }
    }
}
