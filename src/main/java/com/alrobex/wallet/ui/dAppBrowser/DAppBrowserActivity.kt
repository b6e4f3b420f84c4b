/*
 * Hosts a Web3View that loads dApp pages and turns the pages' signing requests into wallet
 * screens. Message, personal-message, typed-data and transaction callbacks from the page are
 * posted to the UI thread and handed to the presenter, which is built with this activity as its
 * view. The DAppBrowserView overrides here then show one of two things: an auto-sign countdown
 * dialog in containerAutoSignDialog, or a full sign fragment in signFragmentFrameLayout inside
 * containerSignView. Each outcome goes back to the page through the Web3View's success, error or
 * cancel methods, and wallets created from an address get a read-only dialog that cancels the
 * request instead. Sign fragments are tagged SIGN_TRANSACTION or SIGN_MESSAGE so onActivityResult
 * can forward results to them, and back closes an open sign screen before it walks web history.
 */
package com.alrobex.wallet.ui.dAppBrowser

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.os.StrictMode
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.ConsoleMessage
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.eth.util.HexUtils
import app.data.saved.SavedItem
import app.navigation.DAppBrowserRouter
import app.navigation.HomeRouter
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.Toaster
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonParser
import com.weldazo.w3jl.entity.NetworkProvider
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.alrobex.wallet.ui.dAppBrowser.signmessage.AutoSignDialog
import com.alrobex.wallet.ui.dAppBrowser.signmessage.BrowserHeaderFragment
import com.alrobex.wallet.ui.dAppBrowser.signmessage.OrderCallback
import com.alrobex.wallet.ui.dAppBrowser.signmessage.SignCallback
import com.alrobex.wallet.ui.dAppBrowser.signmessage.SignMessageFragment
import com.alrobex.wallet.ui.dAppBrowser.signmessage.SignCancelOrderFragment
import com.alrobex.wallet.ui.dAppBrowser.signmessage.SignOrderFragment
import com.alrobex.wallet.ui.dAppBrowser.signmessage.SignTransactionFragment
import com.zoidpay.zoidpaywallet.R
import java.io.File
import java.io.FileOutputStream
import java.math.BigInteger
import java.net.URLEncoder
import org.json.JSONObject
import org.json.JSONTokener
import trust.core.entity.Message
import trust.core.entity.Transaction
import trust.core.entity.TypedData
import trust.web3.Web3View

class DAppBrowserActivity : BaseActivity(), DAppBrowserView, LifecycleOwner {
    /**
     * True while the page reports progress below 100; the chrome client in initWebView sets it.
     */
    private var isLoading: Boolean = false
    /**
     * Nullable, and also created on demand in getLifecycle and onStart, so whichever runs first
     * supplies a registry; onCreate moves it to CREATED and onStart to STARTED.
     */
    private var lifecycleRegistry: LifecycleRegistry? = null

    /**
     * Added to containerHeader in onCreate; its title, nav bar, menu and auto-sign state are
     * refreshed after page and signing events.
     */
    private var headerFragment: BrowserHeaderFragment? = null
    /**
     * The auto-sign dialog last placed in containerAutoSignDialog. Its callbacks read this field
     * only when they fire, so they remove whichever dialog was stored most recently.
     */
    private var autoSignDialog: AutoSignDialog? = null

    /**
     * Assigned in onCreate; the !! uses in the show methods depend on it being set before any
     * signing request arrives.
     */
    private var presenter: DAppBrowserPresenter? = null

    /**
     * Returns true when a sign screen was open and is now closed, so onBackPressed stops there.
     * Before the container is hidden, the visible fragment acts according to its type: a message
     * fragment is told to notify auto-confirm, an order fragment sends its auto-confirm state, and
     * a transaction fragment has confirm called.
     */
    private fun dismissSignFragment(): Boolean {
        if (findViewById<RelativeLayout>(R.id.containerSignView).visibility == View.VISIBLE) {
            val fragment = supportFragmentManager.findFragmentById(R.id.signFragmentFrameLayout)
            fragment?.run {
                if (fragment is SignMessageFragment) {
                    fragment.notifyAutoConfirm()
                }

                if (fragment is SignOrderFragment) {
                    fragment.sendAutoConfirmState()
                }

                if (fragment is SignTransactionFragment) {
                    fragment.confirm()
                }

            }

            setSignContainerVisible(false)
            return true
        } else {
            return false
        }
    }

    /**
     * Picks the provider for the item's network id, falling back to the configured provider's
     * chain id when the item has none. For example, networkId 89 gives TOMO_TEST_NET and 60 gives
     * ETHEREUM_MAIN_NET, while 88 and any unmatched value such as 1 give TOMO_MAIN_NET.
     */
    private fun getNetworkForItem(item: ApplicationItem): NetworkProvider {
        val networkId: Number = if (item.networkId?.toInt() != null) {
            item.networkId!!.toInt()
        } else {
            NetworkConfig.accessor.getProvider().getChainIdBytes()
        }
        return when (networkId) {
            60 -> NetworkProvider.ETHEREUM_MAIN_NET
            89 -> NetworkProvider.TOMO_TEST_NET
            88 -> NetworkProvider.TOMO_MAIN_NET
            else -> NetworkProvider.TOMO_MAIN_NET
        }
    }

    /**
     * Sets up the Web3View for the given URL and item. The view is initialised with the provider
     * and chain id from getNetworkForItem, then the chrome client, sign listeners, SSL and
     * HTTP-auth handlers and page-state listener are attached. The int passed to
     * signPersonalMessage marks the kind of request: 0 for a plain message, 1 for a personal
     * message and 2 for typed data.
     */
    private fun initWebView(content: Pair<String, ApplicationItem>) {
        // This switch is static, so it turns off remote content debugging for every WebView in the
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false)

        AppLogger.log("DAppBrowserActivity > initWebView > 112: " + content.second)
        AppLogger.log("DAppBrowserActivity > initWebView > 113: " + getNetworkForItem(content.second))
        // getNetworkForItem runs once for the provider and once for the chain id; both read the
        // same item, so they agree.
        findViewById<Web3View>(R.id.web3View).init(content.first, getNetworkForItem(content.second).getNetworkProvider(), getNetworkForItem(content.second).getChainIdBytes())

        findViewById<Web3View>(R.id.web3View).setWebChromeClient(object : WebChromeClient() {

            // Returning true marks the console message as handled once it has been logged.
            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                AppLogger.log("DAppBrowserActivity > onConsoleMessage: " + message?.message())
                return true
            }

            // Below 100 the bar is shown with the current value; at 100 it is hidden.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress < 100) {
                    this@DAppBrowserActivity.isLoading = true
                    findViewById<ProgressBar>(R.id.loadingView).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.loadingView).progress = newProgress
                } else {
                    this@DAppBrowserActivity.isLoading = false
                    findViewById<ProgressBar>(R.id.loadingView).visibility = View.GONE
                }
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                super.onReceivedIcon(view, icon)

                if (icon != null) {
                    val fileName = findViewById<Web3View>(R.id.web3View).getUrl().replace("/", "-")
                            .replace(".", "-")
                            .replace("http:", "")
                            .replace("https:", "") + ".jpg"

                    saveBitmap(icon, fileName)
                }
            }

            // Each new title refreshes the header and asks the presenter to check the current URL
            // together with that title.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                AppLogger.log("onReceivedTitle: $title ${view?.url} ${view?.favicon == null}")
                headerFragment?.updateNavBarTitle()
                headerFragment?.updateState()
                presenter?.isValidRequest(view?.url!!, "", title)
            }
        })

        findViewById<Web3View>(R.id.web3View).setOnSignMessageListener { message ->
            AppLogger.log("setOnSignMessageListener: " + message.value)
            // Posting to the view defers the presenter call onto the UI thread, after the page
            // callback has returned; the other sign listeners do the same.
            findViewById<Web3View>(R.id.web3View).post {
                presenter?.signPersonalMessage(message, 0)
            }
        }

        findViewById<Web3View>(R.id.web3View).setOnSignTypedMessageListener { message ->
            SignTypedDataItemLogger.onSignTypedMessage(message)
            findViewById<Web3View>(R.id.web3View).post {
                // Typed data arrives as an array of entries. It is rebuilt into one JSON string
                // and wrapped in a new Message with the same url and leafPosition, so the
                // presenter handles it as a string message of kind 2.
                presenter?.signPersonalMessage(Message(typedDataJson(message.value), message.url, message.leafPosition), 2)
            }
        }

        findViewById<Web3View>(R.id.web3View).setOnSignPersonalMessageListener { message ->
            AppLogger.log("setOnSignPersonalMessageListener: " + message.value + " " + message.leafPosition + " " + message.url)
            findViewById<Web3View>(R.id.web3View).post {
                presenter?.signPersonalMessage(message, 1)
            }
        }

        findViewById<Web3View>(R.id.web3View).setOnSignTransactionListener { transaction ->

            findViewById<Web3View>(R.id.web3View).post {
                // The URL is read when the posted block runs, so it is the page shown at that
                // moment.
                presenter?.sendTransaction(findViewById<Web3View>(R.id.web3View).getUrl(), transaction)
            }
        }

        // Every SSL error goes to a dialog whose only action cancels the load and closes the
        // activity.
        findViewById<Web3View>(R.id.web3View).setSSLErrorListener { handler, error ->
            showSslErrorDialog(handler, error)
        }

        // Asks for credentials when a host requires HTTP authentication. Both fields are trimmed
        // before they are passed to callback.proceed, and Cancel dismisses the dialog and calls
        // callback.cancel.
        findViewById<Web3View>(R.id.web3View).setHttpAuthenticationListener { host, realm, callback ->
            val dialogView = LayoutInflater.from(this@DAppBrowserActivity)
                    .inflate(R.layout.item_username_and_password, null)
            MaterialDialog(this@DAppBrowserActivity).show {
                title(text = "Sign in")
                message(text = "$host requires a username and password")
                customView(view = dialogView, dialogWrapContent = false)
                positiveButton(text = "Sign in") {

                    val cusImg = dialogView.findViewById<TextInputEditText>(R.id.txtUserName)
                    var userN = cusImg.text.toString()
                    userN = userN.trim()

                    val pUserName = dialogView.findViewById<TextInputEditText>(R.id.txtPassword)
                    var pass = pUserName.text.toString()
                    pass = pass.trim()
                    callback.proceed(userN, pass)
                }
                negativeButton(text = "Cancel") {
                    it.dismiss()
                    callback.cancel()
                }
            }
        }
            // Page start and finish only log whether a favicon is available.
            findViewById<Web3View>(R.id.web3View).setFaviconListener(object : Web3View.PageStateListener {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    AppLogger.log("onPageStarted: ${favicon == null}")
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    AppLogger.log("onPageFinished: ${findViewById<Web3View>(R.id.web3View).favicon == null}")
                }
            })
    }

    private fun isValidUrl(url: String): Boolean {
        // The input is lowercased before it is matched against the Android web-URL pattern, so
        // upper-case input matches the same as lower-case.
        return Patterns.WEB_URL.matcher(url.toLowerCase()).matches()
    }

    private fun loadUrl2(url: String) {
        try {
            var realUrl: String
            if (isValidUrl(url)) {
                realUrl = if (!url.contains("www.") && !url.contains("http://") && !url.contains("https://")) {
                    "www.$url"
                } else {
                    url
                }
                if (!url.contains("http://") && !url.contains("https://")) {
                    realUrl = "https://$realUrl"
                }
            } else {
                realUrl = "https://www.google.com/search?q=" + URLEncoder.encode(url, "UTF-8")
            }
            if (findViewById<Web3View>(R.id.web3View) != null) {
                val prop = JSONObject()
                prop.put("url", realUrl)
                // Records the resolved URL as an analytics event before loading it.
                with(EventNames.Companion) { amplitude?.logEvent(openUrl, prop) }
                Log.d("Robin","realUrl: "+realUrl)
                findViewById<Web3View>(R.id.web3View).loadUrl(realUrl)
                headerFragment?.updateState()
                // Loading the configured dApp URL toggles the header's nav bar.
                if (realUrl == AppConstants.INSTANCE.dappUrl) {
                    headerFragment?.toggleNavBar()
                }
            }
        } catch (e: Exception) {
            AppLogger.logError("extractUrl: $e")
        }

    }


    /**
     * Writes the bitmap as PNG into the app-private imageDir directory and returns the file's
     * absolute path. If the write fails, the error is logged and the path is still returned.
     */
    private fun saveBitmap(bitmap: Bitmap, imageName: String): String {
        val cw = ContextWrapper(applicationContext)
        val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
        val myPath = File(directory, imageName)
        try {
            val fos = FileOutputStream(myPath)
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

        return myPath.absolutePath
    }

    /**
     * The message is formatted with the failing URL and the primary error code. The dialog cannot
     * be cancelled or dismissed by a touch outside, so Close is the only way out; it cancels the
     * handler and finishes the activity.
     */
    private fun showSslErrorDialog(handler: SslErrorHandler, error: SslError) {
        MaterialDialog(this).show {
            title(R.string.ssl_error)
            val bodyMsg = getString(R.string.ssl_error_message)
            String.format(bodyMsg, error.url, error.primaryError).also {
                message(text = it)
            }
            positiveButton(R.string.close) {
                handler.cancel()
                it.dismiss()
                finish()
            }
            cancelable(false)
            cancelOnTouchOutside(false)
        }
    }

    /**
     * Presents a transaction for signing. Read-only wallets, created from an address, get a dialog
     * whose Close reports a cancel to the page. Otherwise a SignTransactionFragment tagged
     * SIGN_TRANSACTION replaces the sign frame and the container is shown. Its onSuccess records
     * the remember choice as site approval and returns the hex result to the page. onLoading
     * records its flag and cancels the request on the page, and onFailure reports the exception
     * message as a sign error.
     */
    override fun showTransaction(transaction: Transaction) {

        if (presenter!!.getWallet().createFrom == WalletType.ADDRESS) {
            MaterialDialog(this).show {
                title(R.string.read_only_wallet)
                message(R.string.read_only_wallet_2)
                positiveButton(R.string.close) {
                    it.dismiss()
                    this@DAppBrowserActivity.findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
                }

                cancelOnTouchOutside(true)
            }

            return
        }
        runOnUiThread {
            AppLogger.log("DAppBrowserActivity > showSignTransactionFragment: $transaction")
            val fragment = SignTransactionFragment.newInstance(transaction, findViewById<Web3View>(R.id.web3View).getUrl(), object : SignCallback {
                override fun onLoading(isLoading: Boolean) {
                    setSignContainerVisible(false)
                    presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), isLoading)
                    findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
                    headerFragment?.updateAutoSignState()
                }

                override fun onFailure(initialData: Any, exception: Exception) {
                    setSignContainerVisible(false)
                    showTransactionHash(transaction, exception.localizedMessage)
                }

                override fun onSuccess(initialData: Any, hexData: String, rememberChoice: Boolean) {
                    presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), rememberChoice)
                    showTransactionResult(transaction, hexData)
                    setSignContainerVisible(false)
                    headerFragment?.updateAutoSignState()
                }

            }, presenter?.isTrusted(findViewById<Web3View>(R.id.web3View).getUrl())!!)
            // Clears any views left in signFrameLayout so that only the fragment shows.
            findViewById<FrameLayout>(R.id.signFrameLayout).removeAllViews()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.signFragmentFrameLayout, fragment, "SIGN_TRANSACTION")
            // Plain commit throws if the activity state is already saved, unlike the
            // commitAllowingStateLoss used in showTransfer and showMessageResult.
            fragmentTransaction.commit()
            setSignContainerVisible(true)
        }
    }

    /**
     * Opens the same screen with the same callbacks as showTransaction; showApprove reaches it
     * when its dialog is confirmed.
     */
    override fun showTransfer(transaction: Transaction, toAddress: String, amount: BigInteger) {
        if (presenter!!.getWallet().createFrom == WalletType.ADDRESS) {
            MaterialDialog(this).show {
                title(R.string.read_only_wallet)
                message(R.string.read_only_wallet_2)
                positiveButton(R.string.close) {
                    it.dismiss()
                    this@DAppBrowserActivity.findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
                }

                cancelOnTouchOutside(true)
            }

            return
        }
        runOnUiThread {
            val fragment = SignTransactionFragment.newInstance(transaction, findViewById<Web3View>(R.id.web3View).getUrl(), object : SignCallback {
                override fun onLoading(isLoading: Boolean) {
                    setSignContainerVisible(false)
                    presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), isLoading)
                    findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
                    headerFragment?.updateAutoSignState()
                }

                override fun onFailure(initialData: Any, exception: Exception) {
                    setSignContainerVisible(false)
                    showTransactionHash(transaction, exception.localizedMessage)
                }

                override fun onSuccess(initialData: Any, hexData: String, rememberChoice: Boolean) {
                    presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), rememberChoice)
                    showTransactionResult(transaction, hexData)
                    setSignContainerVisible(false)
                    headerFragment?.updateAutoSignState()
                }

            }, presenter?.isTrusted(findViewById<Web3View>(R.id.web3View).getUrl())!!)
            findViewById<FrameLayout>(R.id.signFrameLayout).removeAllViews()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.signFragmentFrameLayout, fragment, "SIGN_TRANSACTION")
            fragmentTransaction.commitAllowingStateLoss()
            setSignContainerVisible(true)
        }

    }

    /**
     * Shows a newTrc20Instance auto-sign dialog in containerAutoSignDialog, tagged AUTOSIGN.
     * Confirm removes the dialog and opens the full sign screen through showTransfer. Cancel
     * removes it, marks the site not approved and cancels the request on the page. On timeout the
     * presenter signs the transaction directly, with no sign screen.
     */
    override fun showApprove(transaction: Transaction, toAddress: String, amount: BigInteger) {
        if (presenter!!.getWallet().createFrom == WalletType.ADDRESS) {
            MaterialDialog(this).show {
                title(R.string.read_only_wallet)
                message(R.string.read_only_wallet_2)
                positiveButton(R.string.close) {
                    it.dismiss()
                    this@DAppBrowserActivity.findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
                }

                cancelOnTouchOutside(true)
            }

            return
        }


        autoSignDialog = AutoSignDialog.newTrc20Instance(transaction, toAddress, amount, object : AutoSignDialog.SignCallback {

            override fun onConfirm() {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(autoSignDialog!!)
                fragmentTransaction.commit()

                showTransfer(transaction, toAddress, amount)
            }

            override fun onCancel() {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(autoSignDialog!!)
                fragmentTransaction.commit()

                presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), false)
                findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
            }

            override fun onTimeout() {
                // On timeout the signing call is made before the dialog is removed.
                presenter?.signTransaction(findViewById<Web3View>(R.id.web3View).getUrl(), transaction)
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(autoSignDialog!!)
                fragmentTransaction.commit()
            }

        })

        val supportsTransaction = supportFragmentManager.beginTransaction()
        // replace drops any earlier auto-sign dialog still in the container.
        supportsTransaction.replace(R.id.containerAutoSignDialog, autoSignDialog!!, "AUTOSIGN")
        supportsTransaction.commit()

    }

    /**
     * Returns a signed message to the page and logs a success event with the active wallet
     * address.
     */
    override fun showMessage(message: Message<String>, result: String) {
        val prop = JSONObject()
        prop.put("address",AppPreferences.init(this).getActiveWallet())
        with(EventNames.Companion) { amplitude?.logEvent(txSuccess,prop) }

        AppLogger.log("DAppBrowserActivity > onSignMessageDone: " + message.value)
        AppLogger.log("DAppBrowserActivity > onSignMessageDone: " + result)
        findViewById<Web3View>(R.id.web3View).onSignMessageSuccessful(message, result)
    }

    /**
     * Shows an auto-sign countdown for a message; kind 1 maps to PERSONAL_MESSAGE, and 0 or 2 map
     * to MESSAGE. Confirm opens the full sign screen via showMessageResult, and Cancel marks the
     * site not approved and cancels on the page. On timeout the presenter signs the message with
     * the same kind.
     */
    override fun showMessageError(message: Message<String>, type: Int) {
        autoSignDialog = AutoSignDialog.newMessageInstance(message, when(type) {
            1 -> AutoSignDialog.SignType.PERSONAL_MESSAGE
            else -> AutoSignDialog.SignType.MESSAGE
        }, object : AutoSignDialog.SignCallback {
            override fun onConfirm() {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(autoSignDialog!!)
                transaction.commit()

                showMessageResult(message, type)
            }

            override fun onCancel() {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(autoSignDialog!!)
                transaction.commit()

                presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), false)
                findViewById<Web3View>(R.id.web3View).onSignCancel(message)
            }

            override fun onTimeout() {
                presenter?.signMessage(message, type)
                val transaction = supportFragmentManager.beginTransaction()
                transaction.remove(autoSignDialog!!)
                transaction.commit()
            }
        })

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.containerAutoSignDialog, autoSignDialog!!, "AUTOSIGN")
        transaction.commit()
    }

    /**
     * Returns a personal-message signature to the page; the message sign screen uses it when the
     * kind is 1.
     */
    fun showPersonalMessageResult(message: Message<String>, hexString: String) {
        findViewById<Web3View>(R.id.web3View).onSignPersonalMessageSuccessful(message, hexString)
    }

    /**
     * Normalises the item's URL the way loadUrl2 does, but without encoding the search query. It
     * returns false when the result is not a web URL and loads it otherwise. A null URL throws on
     * !!, which lands in the catch: an error toast is shown, the activity finishes and false is
     * returned.
     */
    override fun isSupportedApp(data: ApplicationItem): Boolean {
        try {
            val url = data.url!!

            val realUrl = if (!isValidUrl(url)) {
                "https://www.google.com/search?q=$url"
            } else {
                var realUrl = if (!url.contains("www.") && !url.contains("http://") && !url.contains("https://")) {
                    "www.$url"
                } else {
                    url
                }
                realUrl = if (!url.contains("http://") && !url.contains("https://")) {
                    "https://$realUrl"
                } else {
                    realUrl
                }

                realUrl
            }

            if (!Patterns.WEB_URL.matcher(realUrl).matches()) {
                return false
            }

            if (findViewById<Web3View>(R.id.web3View) != null) {
                AppLogger.log("DAppBrowserActivity > loadUrl > 338: " + findViewById<Web3View>(R.id.web3View).getChainId())
                AppLogger.log("DAppBrowserActivity > loadUrl > 338: " + findViewById<Web3View>(R.id.web3View).getRpcUrl())
                AppLogger.log("DAppBrowserActivity > loadUrl > 338: " + findViewById<Web3View>(R.id.web3View).getWalletAddress())

                findViewById<Web3View>(R.id.web3View).loadUrl(realUrl)
            }

            return true
        } catch (e: Exception) {
            Toaster.show(R.string.error)
            finish()
            return false
        }
    }

    /**
     * Web view setup waits for this result, so listeners are attached only once the URL and item
     * are known.
     */
    override fun onResult(content: Pair<String, ApplicationItem>) {
        initWebView(content)
    }

    /**
     * Shows or hides the same progress bar that the chrome client drives.
     */
    override fun setLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.loadingView).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /** The entries of a typed-data request joined back into the JSON the EIP-712 signer reads. */
    private fun typedDataJson(entries: Array<TypedData>): String {
        val json = JSONObject()
        // Entries of type json are parsed, so nested objects go in as JSON rather than as quoted
        // strings. For example, name domain, type json and value {"a":1} yield {"domain":{"a":1}}.
        // Any other entry goes in as its raw value, and a repeated name keeps the last value.
        entries.forEach { json.put(it.name, if (it.type == "json") JSONTokener(it.value.toString()).nextValue() else it.value) }
        return json.toString()
    }


    /**
     * Posts to the UI thread, so any thread may call it; bringToFront draws the container above
     * the web view.
     */
    fun setSignContainerVisible(isVisible: Boolean) {
        runOnUiThread {
            if (isVisible) {

                findViewById<RelativeLayout>(R.id.containerSignView).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.containerSignView).bringToFront()
            } else {

                findViewById<RelativeLayout>(R.id.containerSignView).visibility = View.GONE
            }
        }
    }

    /**
     * Logs a success event with the wallet address and hash, then returns the result to the page.
     */
    override fun showTransactionResult(transaction: Transaction, result: String?) {
        val prop = JSONObject()
        prop.put("address",AppPreferences.init(this).getActiveWallet())
        prop.put("tx_hash",result)
        with(EventNames.Companion) { amplitude?.logEvent(txSuccess,prop) }

        this.findViewById<Web3View>(R.id.web3View).onSignTransactionSuccessful(transaction, result)
    }

    /**
     * Despite its name, this reports a failure: an error event is logged and the text goes to the
     * page as a sign error.
     */
    override fun showTransactionHash(transaction: Transaction, result: String?) {
        val prop = JSONObject()
        prop.put("where",DAppBrowserActivity::class.java.name)
        prop.put("errorMsg",result)
        with(EventNames.Companion) { amplitude?.logEvent(txError,prop) }

        this.findViewById<Web3View>(R.id.web3View).onSignError(transaction, result)
    }

    /**
     * Reports a failed message signing the same way, by logging an error event and passing the
     * reason to the page.
     */
    override fun showPersonalMessage(message: Message<String>, why: String) {
        val prop = JSONObject()
        prop.put("where",DAppBrowserActivity::class.java.name)
        prop.put("errorMsg",why)
        with(EventNames.Companion) { amplitude?.logEvent(txError,prop) }

        this.findViewById<Web3View>(R.id.web3View).onSignError(message, why)
    }

    /**
     * Opens the full sign screen for a message of the given kind, after the same read-only wallet
     * check. The hex value is decoded, and text starting with TOMOX_ORDER: is read as base64 JSON.
     * Its action picks the screen: CREATE opens the order screen, CANCEL opens order cancellation,
     * and anything else or a parse failure opens the plain message screen. All three screens share
     * the SIGN_MESSAGE tag.
     */
    override fun showMessageResult(message: Message<String>, type: Int) {
        AppLogger.log("DAppBrowserActivity > showSignFragment > 361: " + type)
        if (presenter!!.getWallet().createFrom == WalletType.ADDRESS) {
            MaterialDialog(this).show {
                title(R.string.read_only_wallet)
                message(R.string.read_only_wallet_2)
                positiveButton(R.string.close) {
                    it.dismiss()
                    this@DAppBrowserActivity.findViewById<Web3View>(R.id.web3View).onSignCancel(message)
                }

                cancelOnTouchOutside(true)
            }

            return
        }
        runOnUiThread {
            // Shared by all three screens. onSuccess records the remember choice, then returns the
            // result as a personal-message signature when the kind is 1 and as a plain message
            // otherwise. onFailure passes the exception text, or an empty string when there is
            // none.
            val orderCallback = object : OrderCallback {
                override fun onLoading(isLoading: Boolean) {
                    setSignContainerVisible(false)
                    presenter?.setSiteApproved(message.url, isLoading)
                    findViewById<Web3View>(R.id.web3View).onSignCancel(message)
                    headerFragment?.updateAutoSignState()
                }

                override fun onFailure(initialData: Any, exception: Exception) {
                    setSignContainerVisible(false)
                    showPersonalMessage(message, exception.localizedMessage ?: "")
                }

                override fun onSuccess(initialData: Any, hexData: String, type: Int, rememberChoice: Boolean) {
                    presenter?.setSiteApproved(message.url, rememberChoice)
                    headerFragment?.updateMenuState()
                    if (type == 1) {
                        showPersonalMessageResult(message, hexData)
                    } else {
                        showMessage(message, hexData)
                    }
                    setSignContainerVisible(false)
                    headerFragment?.updateAutoSignState()
                }

            }

            val decodedMessage = HexUtils.INSTANCE.hexToString(message.value)
            // TomoX order messages carry a base64 JSON payload whose "action" selects the sign screen
            val fragment = if (decodedMessage.startsWith("TOMOX_ORDER:")) {
                val action = try {
                    // Strips the prefix and decodes the rest; a bad payload throws here and leaves
                    // the action null.
                    val rawData = Base64.decode(decodedMessage.replace("TOMOX_ORDER:", ""), Base64.DEFAULT)
                    val jsonData = String(rawData, Charsets.UTF_8)
                    val json = JsonParser().parse(jsonData).asJsonObject
                    json.get("action")?.asString
                } catch (e: Exception) {
                    null
                }
                when (action) {
                    "CREATE" -> SignOrderFragment.newInstance(message, type, orderCallback, presenter?.isTrusted(message.url)!!)
                    "CANCEL" -> SignCancelOrderFragment.newInstance(message, type, orderCallback, presenter?.isTrusted(message.url)!!)
                    else -> SignMessageFragment.newInstance(message, type, orderCallback, presenter?.isTrusted(message.url)!!)
                }
            } else {
                SignMessageFragment.newInstance(message, type, orderCallback, presenter?.isTrusted(message.url)!!)
            }
            findViewById<FrameLayout>(R.id.signFrameLayout).removeAllViews()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.signFragmentFrameLayout, fragment, "SIGN_MESSAGE")
            transaction.commitAllowingStateLoss()

            setSignContainerVisible(true)
        }
    }

    /**
     * Creates the registry on the first call if none exists yet, so a caller that gets here before
     * onCreate still receives a Lifecycle.
     */
    override fun getLifecycle(): Lifecycle {
        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(this)
        }

        return lifecycleRegistry!!
    }


    /**
     * Routes each result to the fragment that started it, found by tag. The order and order-cancel
     * screens share the SIGN_MESSAGE tag with the message screen, so the request code decides
     * which type the fragment is cast to. Code 1804 goes to the header fragment. Code 2291 loads
     * the url of a returned SavedItem, or otherwise refreshes the auto-sign state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        AppLogger.log("DAppBrowserActivity > onActivityResult: " + requestCode)
        if (requestCode == SignTransactionFragment.REQUEST_CODE) {
            val fragment = supportFragmentManager.findFragmentByTag("SIGN_TRANSACTION")
            (fragment as SignTransactionFragment?)?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 4472) {
            val fragment = supportFragmentManager.findFragmentByTag("SIGN_MESSAGE")
            (fragment as SignOrderFragment?)?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 4486) {
            val fragment = supportFragmentManager.findFragmentByTag("SIGN_MESSAGE")
            (fragment as SignCancelOrderFragment?)?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == SignMessageFragment.getRequestCode()) {
            val fragment = supportFragmentManager.findFragmentByTag("SIGN_MESSAGE")
            (fragment as SignMessageFragment?)?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 1804) {
            headerFragment?.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 2291) {
            val selectedItem = data?.getSerializableExtra("item")
            if (selectedItem != null && selectedItem is SavedItem) {
                loadUrl2(selectedItem.url)
            } else {
                headerFragment?.updateAutoSignState()
            }
        }
    }

    override fun onDestroy() {
        // The presenter is disposed before the activity is torn down.
        presenter?.dispose()
        super.onDestroy()
    }

    /**
     * Back closes an open sign screen first, then walks web history. At the start of history, a
     * deep-link launch opens home and finishes, instead of only closing.
     */
    override fun onBackPressed() {
        if (dismissSignFragment()) {
            return
        }

        if (findViewById<Web3View>(R.id.web3View).canGoBack()) {
            findViewById<Web3View>(R.id.web3View).goBack()
        } else {

            if (intent.getBooleanExtra(DAppBrowserRouter.getFromDeepLinkKey(), false)) {
                with(HomeRouter.Companion) { openHome(this@DAppBrowserActivity) }
                finish()
                return
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lifts the thread policy, so disk and network work on the main thread is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry?.currentState = Lifecycle.State.CREATED
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_dapp_brower)
        // The presenter is built with this activity as its view before the header fragment, which
        // takes the presenter as a dependency.
        presenter = DAppBrowserPresenter2(this)
        val browserHeader = findViewById<Web3View>(R.id.web3View)

        headerFragment = BrowserHeaderFragment.create(presenter!!, browserHeader,
                object : BrowserHeaderFragment.UrlCallback {
                    override fun onUrlEntered(url: String) {
                        loadUrl2(url)
                    }
                })

        val fr = supportFragmentManager.beginTransaction()
        fr.add(R.id.containerHeader, headerFragment!!, "")
        fr.commit()
        // init comes last, once the presenter field, the content view and the header fragment are
        // all in place.
        presenter?.init()

    }

    /**
     * Every item is reported as handled; only the home button acts, by going back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    override fun onStart() {
        super.onStart()
        if (lifecycleRegistry == null) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry?.currentState = Lifecycle.State.STARTED
    }


    /**
     * Shows a transaction auto-sign dialog tagged AUTOSIGN. Confirm opens showTransaction, and
     * Cancel marks the site not approved and cancels the request on the page. On timeout the
     * presenter signs directly, with no sign screen.
     */
    override fun showSignedTransaction(transaction: Transaction) {
        if (presenter!!.getWallet().createFrom == WalletType.ADDRESS) {
            MaterialDialog(this).show {
                title(R.string.read_only_wallet)
                message(R.string.read_only_wallet_2)
                positiveButton(R.string.close) {
                    it.dismiss()
                    this@DAppBrowserActivity.findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
                }

                cancelOnTouchOutside(true)
            }

            return
        }

        autoSignDialog = AutoSignDialog.newTransactionInstance(transaction, object : AutoSignDialog.SignCallback {

            override fun onConfirm() {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(autoSignDialog!!)
                fragmentTransaction.commit()

                showTransaction(transaction)
            }

            override fun onCancel() {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(autoSignDialog!!)
                fragmentTransaction.commit()

                presenter?.setSiteApproved(findViewById<Web3View>(R.id.web3View).getUrl(), false)
                findViewById<Web3View>(R.id.web3View).onSignCancel(transaction)
            }

            override fun onTimeout() {
                presenter?.signTransaction(findViewById<Web3View>(R.id.web3View).getUrl(), transaction)
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.remove(autoSignDialog!!)
                fragmentTransaction.commit()
            }

        })

        val supportsTransaction = supportFragmentManager.beginTransaction()
        supportsTransaction.replace(R.id.containerAutoSignDialog, autoSignDialog!!, "AUTOSIGN")
        supportsTransaction.commit()

    }

    /**
     * Returns the activity itself as the view's Context.
     */
    override fun getContext(): Context {
        return this
    }
}
