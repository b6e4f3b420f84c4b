/*
 * Drives the wallet home screen: it loads balances, prices, rewards, withdrawals, transactions,
 * dapps and bookmarks over RxJava, caches the token list per wallet and network, and pushes each
 * result to HomeDataView. A timer started in dispose reads the native balance every five seconds.
 * Each read then fetches the native price, merges the API token list with earlier and cached
 * entries in tokenList, and runs one balance-and-price stream per addressed token. The last of
 * those streams to finish writes the cache and shows the filtered cached tokens. fetchAllData fans
 * out the other requests, which do not depend on each other. Results are handled on the main
 * thread, so tokenList and tokenBalance are only touched there.
 */
package com.alrobex.wallet.ui.home

import android.annotation.SuppressLint
import android.os.Handler
import android.util.Log
import com.amplitude.api.Identify
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldazo.w3jl.entity.IProvider
import com.weldazo.w3jl.entity.NetworkProvider
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.reward.HomeReward
import com.alrobex.wallet.model.pojo.reward.WithdrawData
import com.alrobex.wallet.model.pojo.token.AccountToken2
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.alrobex.wallet.model.pojo.token.TokenPrice
import com.alrobex.wallet.model.pojo.transaction.RawTransactionList
import com.alrobex.wallet.model.pojo.transaction.TransactionModel
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.model.pojo.wallet.WalletType
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import app.data.saved.SavedItemStore
import app.config.store.RealAppConfigRepository
import app.candidate.detail.AccountTokenViewModel
import app.candidate.detail.HomeRewardViewModel
import app.candidate.detail.WithdrawListViewModel
import app.accounttoken.AccountTokenInteract
import app.wallet.interact.WalletInteract
import app.navigation.SplashNavigator
import app.network.NetworkConfig
import app.analytics.events.EventNames
import app.home.asset.cell.HomeHeaderCell
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import app.wallet.util.TokenUtils
import app.wallet.util.AppConstants
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.eth.util.EthConverter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

/**
 * Every result goes to the view passed in, and all construction-time fields read view.context, so
 * that context must be usable when the presenter is built. Both services are built with the
 * provider that is active at that moment; onNetworkSwitched relaunches the splash screen instead
 * of rebuilding them here.
 */
class HomePresenter(var view: HomeDataView) : HomeView {
    private var web3Service: EthereumClient? = null
    /**
     * Created anew in each dispose call and stopped in showLoading.
     */
    private var refreshTimer: Timer? = null
    private var refreshTask: TimerTask? = null
    /**
     * This holds the last native balance read. It is passed into the next balance request and
     * re-emitted, or zero before the first read, when that request fails.
     */
    private var tokenBalance: BigInteger? = null
    private val walletRepository = WalletInteract()
    private val apiService = TomoBlackApi()
    private val accountTokenStore = AccountTokenInteract()
    /**
     * Source of saved bookmarks, read both to build the bookmark row and to drop bookmarked URLs
     * from the dapp list.
     */
    private var bookmarkStore = SavedItemStore(view.context)
    /**
     * Read by updateMenuState, where a config status of 0 turns the menu badge on.
     */
    private val configStore = RealAppConfigRepository(null)
    /**
     * Reads the native balance for the timer-driven refresh.
     */
    private val balanceService = MessageSignerBuilder()
        .setContext(view.context)
        .setNetwork(currentProvider())
        .buildClient()
    /**
     * Reads token balances, transfer-event metadata and the applied flag for individual token
     * contracts.
     */
    private val tokenService = MessageSignerBuilder()
        .setContext(view.context)
        .setNetwork(currentProvider())
        .buildTokenService()
    /**
     * No-arg Handler, so it posts to the looper of the thread that constructed the presenter; the
     * timer task relies on it to get back onto that thread.
     */
    private val handler = Handler()

    /**
     * Snapshot of AppPreferences.getActiveWallet(), compared case-insensitively in dispose to
     * decide whether to hide the refresh indicator.
     */
    private var lastNetwork = ""
    /**
     * Working token list for the current pass. fetchAllTokenBalance clears and refills it, and
     * updateAllTokenPrices replaces entries in place by index.
     */
    private val tokenList = mutableListOf<AccountTokenViewModel>()
    /**
     * Read once at construction. The token-adding chain uses it, while the other methods read the
     * selected address again on each call, so it does not follow a later wallet change.
     */
    private val walletAddress = WalletInteract().getSelectedWalletAddress()

    /**
     * Fires independent requests with no ordering between them. The native balance and the token
     * list are not loaded here; they come from the refresh timer.
     */
    private fun fetchAllData() {
        lastNetwork = AppPreferences.init(view.context).getActiveWallet()
        AppLogger.debug("HomePresenter > fetchAllData > 173: ${AppPreferences.init(view.context).getNetworkId()}")
        updateRatingPrompt()
        fetchRewardSummary()
        fetchWithdrawals()
        fetchTransactions()
        loadDapps()
        loadBookmarkedApps()
        updateMenuState()
    }

    @SuppressLint("CheckResult")
    private fun fetchAllTokenBalance(tokenBalance: TokenBalance) {
        val address = walletRepository.getSelectedWalletAddress()
        AppLogger.debug("HomePresenter > getAllTokenBalance > 439: $tokenBalance")
        val tokenDisposable = apiService.getAccountAllTokens(address, page = 1, limit = 150)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                AppLogger.debug("HomePresenter > getAllTokenBalance > 450: $it")

                // Every pass puts the fresh native entry and the API tokens first, so distinctBy
                // below keeps them over the entries of earlier passes.
                val earlier = tokenList.toList()
                tokenList.clear()
                tokenList.add(AccountTokenViewModel(tokenBalance))
                // With no API tokens on the first pass, only the native token is shown. Cached
                // tokens and the price refresh are skipped.
                if (it.isEmpty() && earlier.isEmpty()) {
                    view.showTokens(Pair(walletRepository.getActiveWallet(true)!!, tokenList))
                    return@subscribe
                }
                // The API tokens go right after the native entry, followed by the earlier pass and
                // then the cached tokens from getAccountTokens, which only fill addresses that
                // nothing before them claimed.
                it.forEach { t -> tokenList.add(AccountTokenViewModel(t)) }
                tokenList.addAll(earlier)

                tokenList.addAll(getAccountTokens())


                AppLogger.debug("HomePresenter > getAllTokenBalance > 467: ${this.tokenList.size}")
                // distinctBy keeps the first entry per tokenAddress: the fresh entries win over
                // the earlier and cached ones, and all entries with a null tokenAddress collapse
                // into one.
                val rawList = tokenList.distinctBy { it.tokenAddress }
                // The first token with symbol ZPAY is moved to the front and any other ZPAY
                // entries are dropped. For example, native, A, ZPAY, B becomes ZPAY, native, A, B.
                val zqPayToken = rawList.find { it.tokenSymbol == "ZPAY" }
                val ordered = if (zqPayToken != null) {
                    val newL = arrayListOf(zqPayToken)
                    rawList.forEach { t ->
                        if (t.tokenSymbol != "ZPAY") {
                            newL.add(t)
                        }
                    }
                    newL
                } else {
                    rawList
                }

                tokenList.clear()
                tokenList.addAll(ordered)
                AppLogger.debug("HomePresenter > getAllTokenBalance > 467: ${this.tokenList.size} ${rawList.size}")

                // The success path does not call showTokens directly; the view is updated from the
                // per-token streams that start here.
                updateAllTokenPrices()

            },
            {
                AppLogger.debug("HomePresenter > getTokenBalance: doOnError ${it.localizedMessage}")
                // tokenList has not been cleared on this path, so the view receives the previous
                // pass unchanged, without this pass's native entry.
                view.showTokens(Pair(walletRepository.getActiveWallet(true)!!, tokenList))
            })
        view.addDisposable(tokenDisposable)
    }

    /**
     * Called by the refresh timer with false, so the loading state is set to false on each tick.
     * The last balance is passed in so the service can use it.
     */
    private fun fetchNativeBalance(shouldResetLoading: Boolean) {
        val address = walletRepository.getSelectedWalletAddress()
        balanceService.getAccountBalance(address, tokenBalance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                view.addDisposable(it)
                view.setLoading(shouldResetLoading)
            }
            .doOnSuccess {
                // The value is kept for the next call and for the error fallback.
                tokenBalance = it

                // A new native TokenBalance is built on each tick, carrying the balance as the
                // decimal string of the BigInteger, and is passed down the chain.
                val balances = TokenBalance.createNative(view.context)
                balances.balance = it.toString()
                fetchNativeTokenPrice(balances)
            }
            .doOnError {
                AppLogger.debug("HomePresenter > getTokenBalance: doOnError ${it.localizedMessage}")
                // doOnSuccess sits above onErrorReturn, so after a failed read the fallback value
                // only ends the stream: no price or token refresh follows.
                view.showError(it as Exception)
            }
            .onErrorReturn {
                tokenBalance ?: BigInteger.ZERO
            }.subscribe()
    }


    private fun currentProvider(): IProvider {
        return NetworkConfig.accessor.getProvider()
    }


    /**
     * Second step of the balance refresh. When the symbol is null it asks for the price of "TOMO".
     */
    private fun fetchNativeTokenPrice(balances: TokenBalance) {
        AppLogger.debug("HomePresenter > getNativeTokenPrice > 381: $balances")

        val symbol = balances.symbol

        apiService.getTokenPrice(symbol ?: "TOMO")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.addDisposable(it) }
            .doOnNext {
                // onErrorReturn comes after this step, so the fallback TokenPrice(0.0) is never
                // written here; on failure usdPrice keeps whatever createNative set.
                balances.usdPrice = it.price
            }
            .doOnError {
                AppLogger.debug("HomePresenter > getTomoPrice: doOnError ${it.localizedMessage}")
                view.showError(it as Exception)
            }
            .onErrorReturn {
                TokenPrice(0.0)
            }.subscribe { fetchAllTokenBalance(balances) }
    }

    @SuppressLint("CheckResult")
    private fun fetchTokenPrice(cachedToken: AccountTokenViewModel) {
        try {
            tokenService.getTokenBalance(walletAddress, cachedToken.tokenAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                }
                .subscribe({
                    AppLogger.debug("AddTokenPresenter > getTokenBalance > 187: $it ${cachedToken.decimals}")
                    // Negative decimals are clamped to 0 and null decimals are treated as 0, so
                    // the divisor is always a power of ten of at least 1.
                    val decimals = cachedToken.decimals?.let {
                        if (it < 0) {
                            0
                        } else {
                            it
                        }
                    }
                    // Dividing by a power of ten always terminates, so the unscaled
                    // BigDecimal.divide does not throw for a repeating result. For example,
                    // 1234500 with 6 decimals becomes 1.2345 and is formatted to four places.
                    val bal = it.divide(BigDecimal.TEN.pow(decimals ?: 0))
                    cachedToken.tokenBalance = EthConverter.INSTANCE.formatBigDecimalValue(bal, 4)
                    saveToken(cachedToken)
                },
                {
                    AppLogger.error("AddTokenPresenter > getTokenType > 141: ${it.localizedMessage}")
                    // A failed balance read still saves the token, with balance "0".
                    cachedToken.tokenBalance = "0"
                    saveToken(cachedToken)
                })


        } catch (ex: Throwable) {
            AppLogger.error("AddTokenPresenter > getTokenPrice > 158: ${ex.localizedMessage}")
        }
    }

    /**
     * Reads name, symbol and decimals for a token contract and, when all three are valid, builds a
     * selected, non-wrappable view model for the active provider. That model is passed to
     * fetchTokenType, then to fetchTokenPrice, and ends in saveToken.
     */
    private fun fetchTokenInfo(address: String) {
        try {
            tokenService.getTransferEvents(walletAddress, address)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.addDisposable(it)
                    view.setLoading(true)
                }
                .doOnNext {
                    AppLogger.debug("AddTokenPresenter > getTokenInfo > 104: $it")
                    val (first, second, third) = it
                    // The error fallback Triple("", "", -1) fails this check, so a failed lookup
                    // adds nothing.
                    if (first.isNotEmpty() && second.isNotEmpty() && third >= 0) {
                        val tok = AccountTokenViewModel(null)
                        tok.tokenName = first
                        tok.tokenSymbol = second
                        tok.decimals = third
                        tok.setChain(NetworkConfig.accessor.getProvider().id)
                        tok.isTokenSelected = true
                        tok.isCanWrap = false
                        tok.address = address
                        tok.tokenAddress = address

                        fetchTokenType(tok)
                    }
                }
                .doOnError {
                    AppLogger.debug("HomePresenter > getTokenBalance: doOnError ${it.localizedMessage}")
                }
                .onErrorReturn {
                    AppLogger.debug("HomePresenter > getTokenBalance: onErrorReturn ${it.localizedMessage}")
                    Triple("", "", -1)
                }.subscribe()
        } catch (ex: Throwable) {
            AppLogger.error("AddTokenPresenter > getTokenInfo > 97: ${ex.localizedMessage}")
        }
    }

    @SuppressLint("CheckResult")
    private fun fetchTokenType(cachedToken: AccountTokenViewModel) {
        try {
            // On any chain other than AlroBex nothing runs, so the token is never typed or
            // saved.
            if (NetworkConfig.accessor.getProvider().chain == "AlroBex") {
                tokenService.isApplied(walletAddress, cachedToken.tokenAddress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                    }
                    .subscribe({
                        // The applied flag decides the standard: true is stored as TRC21 and false
                        // as TRC20.
                        if (it) {
                            cachedToken.type = "TRC21"
                        } else {
                            cachedToken.type = "TRC20"
                        }

                        fetchTokenPrice(cachedToken)
                    },
                        {
                            // If the flag read fails, the chain stops here and the token is not
                            // saved.
                            AppLogger.error("AddTokenPresenter > getTokenType > 141: ${it.localizedMessage}")
                        })
            }

        } catch (ex: Throwable) {
            AppLogger.error("AddTokenPresenter > getTokenType > 113: ${ex.localizedMessage}")
        }
    }

    /**
     * Fourth step of the balance refresh. For every tokenList entry with an address, it zips the
     * on-chain balance with the API price, replaces the entry, and after the last stream finishes
     * writes the merged list back to the account token cache.
     */
    private fun updateAllTokenPrices() {
        val wallet = walletRepository.getActiveWallet(true)!!
        val accountToken = accountTokenStore.getCurrentAccountToken()
        // The cached list, read once per pass, only supplies each token's isTokenSelected flag.
        // Blank data parses as an empty list.
        val oldList: List<AccountTokenViewModel> = Gson().fromJson(
            accountToken.data.ifBlank { "[]" },
            object : TypeToken<List<AccountTokenViewModel>>() {}.type
        ) ?: arrayListOf<AccountTokenViewModel>()
        Log.d(">accountTokenList", tokenList.toString())
        // Counts the streams still running. For example, three addressed tokens start at 3, and
        // the third completion writes the cache. With no addressed tokens no stream starts, so the
        // cache is not written in this pass.
        var pending = tokenList.count { !it.tokenAddress.isNullOrEmpty() }

        tokenList.forEachIndexed { index, cachedToken ->
            val address = cachedToken.tokenAddress

            if (!address.isNullOrEmpty()) {
                val localToken = cachedToken.toToken()
                val balanceStream =
                    tokenService.getTokenBalance(wallet.address, localToken.address ?: "").toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                val priceStream = apiService.getTokenPrice(localToken.symbol!!.toUpperCase())
                    .observeOn(AndroidSchedulers.mainThread())

                // The zip function runs on the main thread because both inputs observe there. It
                // returns false when building the entry fails. An error in either input becomes
                // false through onErrorReturn and then completes, so every stream still reaches
                // doOnComplete and counts down.
                Observable.zip(balanceStream, priceStream,
                    BiFunction { bal: BigDecimal, price: TokenPrice ->
                        try {
                            localToken.balance = bal.toPlainString()
                            localToken.usdPrice = price.price

                            val mutableCachedToken = AccountTokenViewModel(localToken)
                            val exists = oldList.find { it.tokenAddress == mutableCachedToken.tokenAddress }
                            // Tokens missing from the cache default to selected; cached ones keep
                            // the user's choice.
                            mutableCachedToken.isTokenSelected = exists?.isTokenSelected ?: true

                            tokenList[index] = mutableCachedToken
                            // The view is refreshed after each token, so the balances fill in one
                            // by one.
                            view.showTokens(Pair(walletRepository.getActiveWallet(true)!!, tokenList))
                            true
                        } catch (ex: Throwable) {
                            AppLogger.error("TokenListPresenter > updateContent > 226: ${ex.localizedMessage}")
                            false
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn { false }
                    .doOnError {}
                    .doOnComplete {
                        AppLogger.debug("HomePresenter > updateAllTokenPrice > 529: ${tokenList.size}")

                        // Only the last token stream to complete (the native coin
                        // has none) writes the cache and refreshes the view.
                        if (--pending == 0) {
                            AppLogger.debug("HomePresenter > updateAllTokenPrice > 515: ${tokenList.joinToString("\n", "\n", "\n\n") { "${it.tokenName}: ${it.tokenBalance}" }}")

                            // The ordering runs before distinctBy, so a ZPAY entry sharing an
                            // address with another entry is the one kept.
                            val orderedTokens = kotlin.run {
                                val zqPayToken = tokenList.find { it.tokenSymbol == "ZPAY" }
                                val ordered = if (zqPayToken != null) {
                                    val newL = arrayListOf(zqPayToken)
                                    tokenList.forEach { t ->
                                        if (t.tokenSymbol != "ZPAY") {
                                            newL.add(t)
                                        }
                                    }
                                    newL
                                } else {
                                    tokenList.toList()
                                }
                                ordered
                            }.distinctBy { it.tokenAddress }
                            val v = Gson().toJson(orderedTokens)
                            // update balances to cache
                            val tok = AccountToken2().let {
                                // The key combines the lowercased address and the provider id, so
                                // each wallet has one record per network. For example, wallet
                                // 0xABC on provider id 1 gives 0xabc-1.
                                it.id = String.format("%s-%d", wallet.address.toLowerCase(), NetworkConfig.accessor.getProvider().id)
                                it.accountAddress = wallet.address.toLowerCase()
                                it.data = v

                                it
                            }
                            AppLogger.debug("HomePresenter > updateAllTokenPrice > 539: $tok")
                            accountTokenStore.create(tok, null)
                            // The final display reads back from the cache through the filters, so
                            // it shows at most five selected entries per row rather than the whole
                            // tokenList.
                            view.showTokens(Pair(walletRepository.getActiveWallet(true)!!, getCachedTokens()))
                            view.showWrappedTokens(Pair(walletRepository.getActiveWallet(true)!!, getCachedWrappedTokens()))
                        }
                    }.subscribe()
            }
        }
    }

    /**
     * The badge goes on when any wallet has backupStatus 0 or the stored config has status 0, and
     * goes off otherwise. If a read throws, the error is logged and the badge is left as it was.
     */
    private fun updateMenuState() {
        try {
            val all = walletRepository.getAllWallets(true)
            // check if wallet backup is needed
            for (wallet in all) {
                if (wallet.backupStatus == 0) {
                    view.showMenuBadge(true)
                    return
                }
            }

            val config = configStore.readSingle(null, null)
            if (config?.status == 0) {
                view.showMenuBadge(true)
                return
            }

            view.showMenuBadge(false)
        } catch (ex: Throwable) {
            AppLogger.error("HomePresenter > updateMenuState: ${ex.localizedMessage}")
        }
    }

    /**
     * Keeps selected tokens that are not DEX tokens, in cache order, and caps them at the first
     * five. subList returns a view of the filtered list.
     */
    override fun getCachedTokens(): List<AccountTokenViewModel> {
        val list = getAccountTokens().filter { it.isTokenSelected && !with(TokenUtils.Companion) { isDexToken(it.tokenSymbol, view.context) } }
        Log.d("getCachedTokens", list.toString())
        AppLogger.debug("HomePresenter > getCachedTokens > 426: ${list.joinToString(" - ", prefix = "=====\n") { "${it.tokenName}: ${it.tokenBalance}" }}")
        return if (list.size > 5) {
            list.subList(0, 5)
        } else {
            list
        }
    }

    /**
     * The counterpart of getCachedTokens: selected DEX tokens only, also capped at five.
     */
    override fun getCachedWrappedTokens(): List<AccountTokenViewModel> {
        val list =
            getAccountTokens().filter { it.isTokenSelected && with(TokenUtils.Companion) { isDexToken(it.tokenSymbol, view.context) } }
        Log.d("getCachedTokens w", list.toString())
        AppLogger.debug("HomePresenter > getCachedWrappedTokens > 432: ${list.joinToString(" - ", prefix = "=====\n") { "${it.tokenName}: ${it.tokenBalance}" }}")
        return if (list.size > 5) {
            list.subList(0, 5)
        } else {
            list
        }
    }

    override fun getCurrentWallet(): TomoWallet {
        return walletRepository.getActiveWallet(true)!!
    }

    /**
     * The backup prompt applies only to wallets not created from WalletType.ADDRESS that have
     * backupStatus 0, and it suppresses the rating prompt. Otherwise the rating shows when the
     * open count modulo 20 is 1 (launches 1, 21, 41 and so on), following the show_rating flag. A
     * missing flag or missing preferences count as true.
     */
    fun updateRatingPrompt() {
        val wallet = walletRepository.getActiveWallet(true)
        val preferences = AppPreferences.init(view.context).preferences
        val showRating = preferences?.getBoolean("show_rating", true)
        val launchCount = AppPreferences.init(view.context).getOpenAppCount()
        val notBackedUp = wallet != null && wallet.backupStatus == 0
        val needBackup = if (wallet?.createFrom != WalletType.ADDRESS) notBackedUp else false
        val shouldShowRating = when {
            needBackup -> false
            launchCount % 20 != 1 -> false
            else -> showRating ?: true
        }
        view.showHeader(HomeHeaderCell.HomeHeaderViewModel(shouldShowRating, needBackup))
    }

    /**
     * Loads the first ten applications, drops those whose URL matches a bookmark and appends a
     * dapp_browser entry. For example, on a non-AlroBex chain, API entries A and B with B
     * bookmarked become A, dapp_browser. onErrorReturn follows doOnNext, so a failure leaves the
     * dapps already shown unchanged.
     */
    fun loadDapps() {
        AppLogger.debug("HomePresenter > getDapps > 293: !!!!!")
        apiService.getApplicationList(page = 1, limit = 10)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                view.addDisposable(it)
            }
            .doOnNext {
                Log.d("Bao", "1/getDapps -> it: $it")
                val apps = it.toMutableList()
                val provider = NetworkConfig.accessor.getProvider()
                val isTomo = currentProvider().chain == "AlroBex"
                // On AlroBex a "tomo_master" entry is inserted at the front of the API list.
                if (isTomo) {
                    // add tomo master here
                    apps.add(
                        0, ApplicationItem(
                            "", "", "", "tomo_master",
                            "", "", provider.chainIdBytes.toString(),
                            false
                        )
                    )
                }
                // The browser id is chosen by provider and passed as a string in the entry's
                // seventh field.
                val browserId = when (provider) {
                    NetworkProvider.ETHEREUM_MAIN_NET,
                    NetworkProvider.ETH_ROPSTEN -> 60
                    NetworkProvider.TOMO_TEST_NET -> 89
                    else -> 88
                }
                val dappItem = ApplicationItem(
                    "", "", "", "dapp_browser",
                    "", provider.networkName, browserId.toString(), false
                )
                val itemList = arrayListOf<ApplicationItem>()
                Log.d("Bao", "2/getDapps -> it: $it")
                val bookmarks = bookmarkStore.getBookmarks()
                apps.forEach { app ->
                    val exists = bookmarks.any { it.url == app.url }
                    if (!exists) {
                        itemList.add(app)
                    }
                }
                itemList.add(dappItem)
                Log.d("Bao", "getDapps -> itemList: $itemList")
                AppLogger.debug("HomePresenter > getDapps > 325: $provider")
                AppLogger.debug("HomePresenter > getDapps > 323: ${itemList.lastOrNull()}")
                view.showDapps(itemList)
            }
            .onErrorReturn {
                Log.d("Bao", "getDapps -> err: $it")
                arrayListOf()
            }
            .subscribe()
    }

    /**
     * Reads bookmarks synchronously and maps each one to a full-type ApplicationItem flagged as a
     * bookmark, with the URL also used as its description.
     */
    fun loadBookmarkedApps() {
        val itemList = arrayListOf<ApplicationItem>()
        val bookmarks = bookmarkStore.getBookmarks()

        bookmarks.forEach {
            val item = ApplicationItem()
            item.name = it.title
            item.url = it.url
            item.description = it.url
            item.thumbnail = it.thumbs
            item.type = "full"
            item.fromBookmark = true
            // networkId 1 maps to "ethereum"; any other value maps to "alrobex".
            item.network = if (it.chainId == 1) "ethereum" else "alrobex"
            item.networkId = it.chainId.toString()
            itemList.add(item)
        }

        view.showBookmarks(itemList)
    }

    /**
     * Parses the cached token JSON for the current account. Null or empty data gives an empty
     * list; malformed JSON makes Gson throw, and this method does not catch it.
     */
    fun getAccountTokens(): List<AccountTokenViewModel> {
        val accountToken = accountTokenStore.getCurrentAccountToken()
        val stringData = accountToken.data

        if (stringData.isNullOrEmpty()) {
            return arrayListOf()
        }

        return Gson().fromJson<List<AccountTokenViewModel>>(
            stringData,
            object : TypeToken<List<AccountTokenViewModel>>() {}.type
        )
    }

    /**
     * Appends the token to the cached list without checking for an existing address, so duplicates
     * stay in storage until distinctBy collapses them in fetchAllTokenBalance or in the final
     * write of updateAllTokenPrices. Null data parses to null, which becomes an empty list. Any
     * failure is logged and the cache is left as it was.
     */
    fun saveToken(token: AccountTokenViewModel) {
        try {
            val accountToken = accountTokenStore.getCurrentAccountToken()

            // get all tokens
            val oldTokens: MutableList<AccountTokenViewModel> =
                Gson().fromJson(accountToken.data, object : TypeToken<MutableList<AccountTokenViewModel>>() {}.type) ?: arrayListOf()
            AppLogger.debug("AddTokenPresenter > onConfirmUpdate > 69: $oldTokens")
            AppLogger.debug("AddTokenPresenter > onConfirmUpdate > 70: $token")
            oldTokens.add(token)
            val jsonString = Gson().toJson(oldTokens)
            accountToken.data = jsonString

            AppLogger.debug("AddTokenPresenter > onConfirmUpdate > 74: $accountToken")
            // update to cache
            accountTokenStore.update(accountToken, 5, 0, null)
        } catch (ex: Throwable) {
            AppLogger.error("AddTokenPresenter > onConfirmUpdate > 70: ${ex.localizedMessage}")
        }
    }

    /**
     * Called from init. When the cache holds no ZPAY token and a wallet address exists, it starts
     * the add-token chain for the fixed contract address below, whose result is stored through
     * saveToken.
     */
    fun addDefaultToken() {
        val tl = getAccountTokens()
        // set defaults
        val l = tl.firstOrNull { it.tokenSymbol == "ZPAY" }
        Log.w("addToken: ", l.toString())
        Log.w("addToken > l: ", tl.toString())

        if (l == null) {
            if (!walletAddress.isNullOrEmpty())
                fetchTokenInfo("0xe1a9a5fae06696d314994a9d6915c12a63ad055d")
        }
    }

    /**
     * Skipped on Ethereum, where it only clears the loading state. Otherwise it keeps entries with
     * status withdrawable or processing, in API order, and shows at most the first three. On error
     * nothing is shown.
     */
    fun fetchWithdrawals() {
        // exclude if Ethereum
        val chain = currentProvider().chain
        if (chain == "Ethereum") {
            view.setLoading(false)
            return
        }
        val address = walletRepository.getSelectedWalletAddress()
        val page = 1
        apiService.getWithdrawal(address, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.addDisposable(it) }
            .doOnNext {
                val mList = arrayListOf<WithdrawData>()
                it.forEach { item ->
                    if (item.status == "withdrawable" || item.status == "processing") {
                        mList.add(item)
                    }
                }

                val l = if (mList.size > 3) {
                    mList.subList(0, 3)
                } else {
                    mList
                }
                view.showWithdrawals(WithdrawListViewModel(l))
            }
            .onErrorReturn {
                arrayListOf()
            }
            .subscribe()
    }

    /**
     * Requests the first three transactions and drops repeated hashes, keeping the first. For
     * example, hashes a, a, b give a, b. The hash set holds one null, so only the first null-hash
     * entry is kept. A null items list shows an empty list.
     */
    fun fetchTransactions() {
        Log.d("Bao", "getTransactions -> HomePresenter")
        val address = walletRepository.getSelectedWalletAddress()
        val page = 1
        val pageSize = 3
        apiService.getRawTransactionListV2(address, page, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.addDisposable(it) }
            .doOnNext {
                val items = it.items ?: arrayListOf()
                val distinct = hashSetOf<String?>()
                val list = arrayListOf<TransactionModel>()
                items.forEach { t ->
                    val isNew = distinct.add(t.hash)
                    if (isNew) {
                        list.add(t)
                    }
                }
                AppLogger.debug("HomePresenter > getTransactions > 557: $list")
                view.showTransactions(list)
            }
            .onErrorReturn {
                AppLogger.logThrowable(it)
                RawTransactionList()
            }
            .subscribe()
    }

    /**
     * The when has no else branch, so it must cover every Environment2 value. Product mode gives
     * an empty label and develop mode gives a two-line one.
     */
    override fun getNetworkName(): String {
        val prefs = AppPreferences.init(view.context)
        return when(prefs.getApplicationMode()) {
            AppConstants.Environment2.PRODUCT -> ""
            AppConstants.Environment2.DEVELOP -> "Dev\nmode"
        }
    }

    /**
     * Reloads only what fetchAllData covers; balances keep coming from the timer.
     */
    override fun refresh() {
        fetchAllData()
    }

    @SuppressLint("RxLeakedSubscription", "RxSubscribeOnError", "SimpleDateFormat")
    fun fetchRewardSummary() {
        // exclude if Ethereum
        val chain = currentProvider().chain
        if (chain == "Ethereum") {
            view.setLoading(false)
            return
        }
        val cal = Calendar.getInstance()
        val now = cal.timeInMillis
        val todayStr = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(now))

        apiService.getRewardSummary(todayStr)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.addDisposable(it) }
            .doOnNext {
                val vm = HomeRewardViewModel(view.context, it)
                view.showReward(vm)
            }
            .doOnError {
                AppLogger.error("HomePresenter > getRewardSummary: ${it.localizedMessage}")
            }
            .onErrorReturn {
                // Unlike the other loaders, a failure replaces the reward card with an empty
                // HomeRewardViewModel; the returned HomeReward is not used.
                val vm = HomeRewardViewModel()
                view.showReward(vm)
                HomeReward()
            }
            .subscribe()
    }

    /**
     * Reports the wallet count as an analytics user property, sets loading, records lastNetwork,
     * loads the screen data and checks for the default token. It does not start the balance timer;
     * dispose does that.
     */
    override fun init() {
        // send analytics
        val numberOfWallet = Identify()
        numberOfWallet.set("NumberOfWallet", walletRepository.getAllWallets(true).size)
        with(EventNames.Companion) { amplitude?.identify(numberOfWallet) }

        view.setLoading(true)
        web3Service = MessageSignerBuilder()
            .setContext(view.context)
            .setNetwork(currentProvider())
            .buildClient()
        lastNetwork = AppPreferences.init(view.context).getActiveWallet()
        fetchAllData()
        addDefaultToken()
    }

    /**
     * 0: AlroBex
     * 1: Ethereum
     * */
    override fun onNetworkSwitched(pos: Int) {
        // Only 0 (AlroBex) and 1 (Ethereum) are accepted. A develop environment selects the test
        // network for either chain.
        if (pos < 0 || pos > 1) {
            return
        }

        try {
            // The new id is stored in preferences, and then the splash screen is opened so the app
            // restarts on that network. If view.context is not a BaseActivity, the cast throws and
            // the catch below logs it.
            val pref = AppPreferences.init(view.context)
            val networkId = pref.getApplicationMode()
            val newId = when (pos) {
                0 -> {
                    if (networkId === AppConstants.Environment2.DEVELOP) {
                        NetworkProvider.TOMO_TEST_NET.id
                    } else {
                        NetworkProvider.TOMO_MAIN_NET.id
                    }
                }
                1 -> {
                    if (networkId === AppConstants.Environment2.DEVELOP) {
                        NetworkProvider.ETH_ROPSTEN.id
                    } else {
                        NetworkProvider.ETHEREUM_MAIN_NET.id
                    }
                }
                else -> -100
            }
            AppLogger.debug("HomePresenter > onNetworkSwitched > 163: $newId")
            pref.setNetworkId(newId)

            // load splash
            (view.context as BaseActivity).let {
                SplashNavigator.launcher.openSplash(it)
            }
        } catch (ex: Throwable) {
            AppLogger.error("HomePresenter > onNetworkSwitched > 146: ${ex.localizedMessage}")
        }
    }

    /**
     * Runs on every resume of the screen (HomeActivity.onResume): shows the cached tokens and
     * starts the periodic native balance refresh.
     */
    override fun dispose() {
        // A changed active wallet since the last fetchAllData hides the refresh indicator.
        val isNetworkChanged = !AppPreferences.init(view.context).getActiveWallet().equals(lastNetwork, true)
        if (isNetworkChanged) {
            view.hideRefresh()
        }

        // The cached lists are shown first, so the screen has content before any request returns.
        view.showTokens(Pair(walletRepository.getActiveWallet(true)!!, getCachedTokens()))
        view.showWrappedTokens(Pair(walletRepository.getActiveWallet(true)!!, getCachedWrappedTokens()))

        // start auto refresh
        refreshTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the timer's own thread; posting moves the balance read
                // to the handler's thread.
                handler.post {
                    fetchNativeBalance(false)
                }
            }
        }
        refreshTask = task
        // No initial delay, then every 5000 ms.
        refreshTimer!!.schedule(task, 0, 5000)
        fetchAllData()
    }

    /**
     * Closing only stops the refresh timer.
     */
    override fun close() {
        showLoading()
    }

    /**
     * Stops the periodic native balance refresh started in dispose.
     */
    override fun showLoading() {
        // cancel stops further runs and purge drops the cancelled tasks from the timer queue. A
        // read already posted to the handler still runs.
        refreshTimer?.let {
            it.cancel()
            it.purge()
        }
    }

}
