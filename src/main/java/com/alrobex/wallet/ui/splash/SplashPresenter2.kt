/*
 * Runs the splash screen's startup logic. init first checks that every private key is present in
 * the secret store, and if not it opens troubleshooting and stops. Otherwise it starts background
 * fetches of the default gas price and wrapped tokens, then routes by the stored wallets. With no
 * wallets the view moves on; otherwise legacy keys are migrated, the FCM token is registered,
 * wallet analytics are logged and the launching intent is inspected for a deep link. Each
 * deep-link route ends with a navigator opening another screen or with view.onWalletLoaded
 * receiving the active wallet, and all screen access goes through view.context cast to
 * BaseActivity or SplashActivity.
 */
package com.alrobex.wallet.ui.splash

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.Patterns
import app.navigation.DAppBrowserRouter
import app.navigation.SendTokenNavigator
import app.navigation.SplashNavigator
import app.navigation.TroubleShootingNavigator
import app.navigation.WalletConnectDetailNavigator
import app.analytics.events.EventNames
import app.config.store.RealAppConfigRepository
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.interact.WalletSecretInteract
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.QRReaderUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.appConfiguration.GasPriceConfig
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.message.DeepLink
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Locale

class SplashPresenter2 : SplashPresenter {
    var view: SplashView
        private set
    private val walletStore = WalletInteract()
    private val networkApi = TomoBlackApi()
    private val gasPriceStore = RealAppConfigRepository(null)
    private val walletKeystore = WalletSecretInteract()

    constructor(view: SplashView) {
        this.view = view
    }


    private fun checkDeepLink(wallet: TomoWallet) {
        // Falls back to the wallet passed in by routeByWallets when no active wallet is returned,
        // and this fallback is what every branch below hands to the view.
        val activeWallet = walletStore.getActiveWallet(true) ?: wallet
        try {
            val uriSRC = (view.context as BaseActivity).intent?.action
            val uriDATA: Uri? = (view.context as BaseActivity).intent?.data
            AppLogger.log("SplashPresenter > checkDeepLink > 218: $uriSRC")
            AppLogger.log("SplashPresenter > checkDeepLink > 218: $uriDATA")
            AppLogger.logIntent((view.context as BaseActivity).intent, "ABC")
            // uriDATA.toString() yields the text "null" when the intent has no data, so a missing
            // URI never matches either prefix and drops to the later branches.
            if (uriSRC == Intent.ACTION_VIEW && uriDATA.toString()
                    .startsWith(AppConstants.INSTANCE.schemePrefixes[0])
            ) {
                // The literal scheme is replaced with the first configured prefix before parsing,
                // and the same rewritten text is what the send screen receives.
                val dataQR = uriDATA.toString()
                    .replace("alrobex://", AppConstants.INSTANCE.schemePrefixes[0])
                val parseDeepLink = QRReaderUtil.parseQR(dataQR)
                // A first value of -1 is handled like an unknown code: the view just loads the
                // wallet.
                if (parseDeepLink.first == -1) {
                    view.onWalletLoaded(activeWallet)
                } else {
                    when (parseDeepLink.first) {
                        2 -> {
                            SendTokenNavigator.launcher.openSendTokenFromDeepLink(
                                (view.context as BaseActivity),
                                dataQR,
                                ""
                            )
                        }
                        3 -> {
                            // Code 3 is split by the second field: "dapp" opens the browser with
                            // the parsed attributes, and anything else goes to the send screen.
                            if (parseDeepLink.second == "dapp") {
                                openDapp(activeWallet, parseDeepLink.third)
                            } else {
                                SendTokenNavigator.launcher.openSendTokenFromDeepLink(
                                    (view.context as BaseActivity),
                                    dataQR,
                                    ""
                                )
                            }
                        }
                        else -> {
                            view.onWalletLoaded(activeWallet)
                        }
                    }
                }
            } else if (uriSRC == Intent.ACTION_VIEW && uriDATA.toString().startsWith("wc:")) {
                // URIs starting with wc: go to the WalletConnect detail screen and the splash is
                // finished, so the view is never told a wallet loaded; the casts need a
                // SplashActivity context, otherwise the catch below falls back.
                WalletConnectDetailNavigator.launcher.openWalletConnectDetail(
                    view.context as SplashActivity,
                    uriDATA.toString()
                )
                (view.context as SplashActivity).finish()
            } else if (uriSRC == "open-by-deeplink" && (view.context as BaseActivity).intent?.hasExtra(
                    "deeplinkData"
                ) == true
            ) {
                // Intents with this custom action carry a JSON DeepLink under deeplinkData,
                // handled as a dapp link, or under transactionData, checked next; deeplinkData
                // wins when both are present.
                openDeepLink((view.context as BaseActivity).intent?.getStringExtra("deeplinkData"), activeWallet)
            } else if (uriSRC == "open-by-deeplink" && (view.context as BaseActivity).intent?.hasExtra(
                    "transactionData"
                ) == true
            ) {
                val transactionData = (view.context as BaseActivity).intent?.getStringExtra("transactionData")
                if (transactionData != null) {
                    val deepLink = Gson().fromJson(
                        transactionData,
                        DeepLink::class.java
                    )
                    val deepLinkData = QRReaderUtil.parseQR(deepLink.deepLink)
                    if (deepLinkData.first == -1) {
                        view.onWalletLoaded(activeWallet)
                    } else {
                        // Unlike the URI branch, only code 2 is acted on here, and code 3 or any
                        // other code just loads the wallet.
                        when (deepLinkData.first) {
                            2 -> {
                                SendTokenNavigator.launcher.openSendTokenFromDeepLink(
                                    (view.context as BaseActivity),
                                    deepLink.deepLink,
                                    ""
                                )
                            }
                            else -> {
                                view.onWalletLoaded(activeWallet)
                            }
                        }
                    }
                } else {
                    view.onWalletLoaded(activeWallet)
                }
            } else {
                view.onWalletLoaded(activeWallet)
            }
        } catch (t: Exception) {
            AppLogger.logException(t)
            view.onWalletLoaded(activeWallet)
        }
    }

    private fun checkWalletInfo(wallets: List<TomoWallet>) {
        try {
            val addresses = walletKeystore.getAllWalletWithSecretInfo(false)
            // Iterates the secret store's wallet list, pairing each wallet with whether its keys
            // are present.
            addresses.forEach { (wallet, keysOk) ->
                val params = JSONObject()
                params.put("address", wallet.address)
                params.put("readOnly", false)
                params.put("createdAt", wallet.createAt)
                params.put("createdBy", wallet.createFrom)
                params.put("backUpStatus", wallet.backupStatus)
                params.put("hasPrivateKey", keysOk)
                // Reports a fixed length of 64 when keys are present and 0 otherwise; the key
                // itself is not read here.
                params.put("privateKeyLength", if (keysOk) 64 else 0)
                with(EventNames.Companion) { amplitude?.logEvent(walletInfo, params) }
            }
        } catch (t: Throwable) {
            // Analytics failures are logged and swallowed so startup continues.
            AppLogger.logError("SplashPresenter > checkWalletInfo: ${t.localizedMessage}")
        }
    }

    private fun fetchWrappedTokens() {
        networkApi.getAllWrappedTokens()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Runs on the main thread because of observeOn and stores the token list as JSON
                // under dexTokens; since onErrorReturn sits after doOnNext, its empty fallback
                // list is never written, leaving any earlier value in place.
                AppPreferences.init(view.context).preferences?.edit()?.putString("dexTokens", Gson().toJson(it))?.apply()
            }.doOnError {
                AppLogger.logError("SplashPresenter > getAllWrappedTokens: ${it.localizedMessage}")
            }.onErrorReturn {
                arrayListOf()
            }.subscribe()
    }

    /**
     * Fire-and-forget: the subscription is not kept, and on failure the fallback GasPriceConfig is
     * emitted after doOnNext, so updateDefaultGasPrice only ever sees a fetched price.
     */
    private fun fetchDefaultGasPrice() {
        networkApi.getDefaultGasPrice()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                gasPriceStore.updateDefaultGasPrice(it.gasPrice, null)
                AppLogger.log("SplashPresenter > getDefaultGasPrice: $it")
            }
            .doOnError { }
            .onErrorReturn { GasPriceConfig(AppConstants.INSTANCE.defaultGasPrice) }
            .doOnComplete {}
            .subscribe()
    }

    private fun routeByWallets() {
        val wallets = walletStore.getAllWallets(true)
        // With no wallets the view decides the next screen and none of the wallet steps run.
        if (wallets.isEmpty()) {
            view.navigateNext()
        } else {
            migrateLegacyWallets()
            registerFCM(wallets)
            // wallets[0] matters only as the fallback when getActiveWallet returns null.
            checkDeepLink(wallets[0])
            checkWalletInfo(wallets)
        }

    }

    private fun openDapp(wallet: TomoWallet, attrs: Map<String, String>) {
        // Without a url attribute, the Unit from onWalletLoaded is returned, so the launch
        // proceeds normally and no browser opens.
        val dapp = attrs["url"] ?: return view.onWalletLoaded(wallet)
        val dAppBrowserItem = ApplicationItem()
        dAppBrowserItem.network = "alrobex"
        dAppBrowserItem.type = "full"
        dAppBrowserItem.url = dapp
        // The splash activity is not finished here, unlike in openDeepLink.
        DAppBrowserRouter().openDApp(view.context, dAppBrowserItem, true)
    }

    private fun openDeepLink(dappData: String?,
                             wallet: TomoWallet) {
        try {
            val deepLink = Gson().fromJson(
                    dappData,
                    DeepLink::class.java
            ).deepLink
            // Both the slash and no-slash forms of the dapp?url= prefix are stripped, leaving the
            // target address.
            val url = deepLink
                    .replace("alrobex://dapp?url=", "")
                    .replace("alrobex:dapp?url=", "")
            // Only the lowercased copy is validated, while the original casing goes to the
            // browser: dapp?url=Example.com/Path gives url Example.com/Path, checked as
            // example.com/path, which WEB_URL matches.
            val dappFab = url.lowercase(Locale.getDefault())
            val pattern = Patterns.WEB_URL
            val matcher = pattern.matcher(dappFab)
            val testUrl = matcher.matches()
            if (testUrl) {
                val dApp = ApplicationItem(
                        null,
                        null,
                        null,
                        "full",
                        url,
                        NetworkConfig.accessor.provider.networkProvider,
                        "88",
                        false
                )

                DAppBrowserRouter().openDApp(view.context, dApp, true)
                (view.context as BaseActivity).finish()
            } else {
                view.onWalletLoaded(wallet)
            }
        } catch (t: Throwable) {
            AppLogger.logError("SplashPresenter > openDeepLink: ${t.localizedMessage}")
            view.onWalletLoaded(wallet)
        }
    }

    private fun registerFCM(wallets: List<TomoWallet>) {

        try {
            val fcmToken = AppPreferences.init(view.context).getFcmToken()
            Log.d("TTDN", "fcmToken present=${fcmToken.isNotEmpty()}")
            // With no stored token nothing is registered.
            if (fcmToken.isEmpty()) return
            val addresses = fun(): List<String> {
                val addresses = arrayListOf<String>()
                wallets.forEach {
                    addresses.add(it.address)
                }
                return addresses
            }()
            // Empty wallet names are replaced by the unnamed-account string: wallets named "Main"
            // and "" give "Main" and that label.
            val names = fun(): List<String> {
                val names = arrayListOf<String>()
                wallets.forEach {
                    names.add(if (it.walletName.isEmpty()) view.context.getString(R.string.unname_account) else it.walletName)
                }
                return names
            }()
            // Both lists are joined with commas in wallet order, so the nth address pairs with the
            // nth name; errors become an empty JsonObject and the result is not used.
            networkApi.registerFCMToken(
                        fcmToken = fcmToken,
                        address = addresses.joinToString(","),
                        nameList = names.joinToString(",")
                )
                .onErrorReturn {
                    JsonObject()
                }
                .doOnNext { }
                .doOnError { }
                .doOnComplete { }
                .subscribe()
        } catch (t: Throwable) {
            AppLogger.logError("SplashPresenter > registerFCM: ${t.localizedMessage}")
        }
    }

    // Moves keys kept on wallet records into the secret store, once per install.
    private fun migrateLegacyWallets() {
        try {
            // Once the separated flag is set, every later launch returns here at once.
            if (AppPreferences.init(view.context).isWalletSeparated()) return
            val keyStore = WalletSecretInteract()
            walletStore.getAllWallets(false).forEach {
                // Records with neither a key nor a mnemonic have nothing to move and are skipped.
                if (it.privateKey.isEmpty() && it.mnemonic.isEmpty()) return@forEach
                keyStore.createWallet(
                        address = it.address,
                        seed = StringBuilder(it.mnemonic),
                        pKey = StringBuilder(it.privateKey)
                )
                // Blanking the fields and saving with update means a retry skips this record
                // through the check above.
                it.privateKey = ""
                it.mnemonic = ""
                walletStore.update(it, 0, 0, null)
            }
            // The flag is set only after the whole loop; if any record throws, the catch leaves it
            // unset, so the next launch retries and skips records already blanked.
            AppPreferences.init(view.context).setWalletSeparated(true)
        } catch (t: Throwable) {
            AppLogger.logError("SplashPresenter > migrateLegacyWallets: ${t.localizedMessage}")
        }
    }

    /**
     * Returns false after opening troubleshooting when any private key is missing, which stops
     * init before any fetch or routing.
     */
    private fun ensureWalletCreated(): Boolean {
        val walletInteract = WalletSecretInteract()
        if (!walletInteract.areAllPKeysPresent()) {
            TroubleShootingNavigator.launcher.openTroubleShooting(view.context as BaseActivity)
            return false
        }
        return true
    }

    /**
     * Reopens the splash regardless of request code, result code or data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        SplashNavigator.launcher.openSplash(view.context as BaseActivity)
    }

    /**
     * The two fetches run asynchronously and are not awaited, so routing starts before their
     * results are stored.
     */
    override fun init() {
        if (!ensureWalletCreated()) return
        fetchDefaultGasPrice()
        routeByWallets()
        fetchWrappedTokens()
    }

    override fun close() {
    }

    override fun dispose() {
        init()
    }
}
