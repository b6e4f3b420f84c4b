/*
 * Loads the selected wallet's token list for display and keeps each token's selection flag in a
 * stored per-account record. init starts a chain in which each request starts the next from its
 * callback: first the native balance, then that token's USD price, then the account's tokens from
 * tomoBlackApi merged with the stored list, and finally a balance and price request per token that
 * refreshes rows by index. When the request for the last row with an address ends, the list is
 * saved under the wallet address and network id. onCellClick rewrites one entry of that stored
 * record and refreshes the row once saving succeeds.
 */
package com.alrobex.wallet.ui.tokenList

import android.annotation.SuppressLint
import android.util.Log
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.chain.service.TokenService
import app.accounttoken.AccountTokenInteract
import app.wallet.interact.WalletInteract
import app.candidate.detail.AccountTokenViewModel
import app.network.NetworkConfig
import app.wallet.core.util.AppLogger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alrobex.wallet.base.contract.Repository
import com.alrobex.wallet.model.pojo.token.AccountToken2
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.alrobex.wallet.model.pojo.token.TokenPrice
import com.alrobex.wallet.model.pojo.wallet.TomoWallet
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import com.zoidpay.zoidpaywallet.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger
import java.util.ArrayList
import java.util.HashSet

class TokenListPresenter2(val view: TokenListView) : TokenListPresenter {
    private val walletManager = WalletInteract()
    private val tomoBlackApi = TomoBlackApi()
    /**
     * Holds the last native balance received. It is passed back into getAccountBalance and
     * returned by that chain's onErrorReturn, so a failed refresh keeps the previous value.
     */
    private var balance: BigInteger? = null
    /**
     * Both clients read the network provider once, here, so they stay bound to the network that
     * was current at construction. The record id written in updateTokenDetails reads the provider
     * again at save time.
     */
    private val balanceService: EthereumClient = MessageSignerBuilder().apply {
        setContext(view.context)
        setNetwork(NetworkConfig.accessor.getProvider())
    }.buildClient()
    private val tokenService: TokenService = MessageSignerBuilder().apply {
        setContext(view.context)
        setNetwork(NetworkConfig.accessor.getProvider())
    }.buildTokenService()
    /**
     * Holds the per-account record whose data field is a JSON list of AccountTokenViewModel. It is
     * read here and rewritten by updateTokenDetails and onCellClick.
     */
    private val accountTokenStore = AccountTokenInteract()

    /**
     * Final loading step, called with the native token once its price is set. It builds the merged
     * list for the view and hands it on to updateTokenDetails.
     */
    @SuppressLint("CheckResult")
    private fun loadAllTokenBalances(mainToken: TokenBalance) {
        val walletAddress = walletManager.getSelectedWalletAddress()

        val cacheAsset = accountTokenStore.currentAccountToken

        // The stored list restores each token's selection state; it is read once, before the
        // request starts.
        // With no stored record the data is empty; read it as an empty list.
        val cachedAssets = Gson().fromJson<List<AccountTokenViewModel>>(
            cacheAsset.data.ifBlank { "[]" },
                object : TypeToken<List<AccountTokenViewModel>>() {
                }.type
        )

        AppLogger.log("TokenListPresenter > getAllTokenBalance > 165: cacheAsset: $cacheAsset")
        tomoBlackApi.getAccountAllTokens(walletAddress, 1, 150)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Registering the request with the view lets the view cancel it. Results
                    // arrive on the main thread because they update the view directly.
                    view.addDisposable(it)
                    AppLogger.log("HomePresenter > getTokenBalance: doOnSubscribe $balance")
                }
                .subscribe(
                        {
                            // Order matters for the deduplication below: stored entries come
                            // first, then the native token, then fetched tokens, so for a repeated
                            // address the stored entry is kept. Example: stored [A unselected] and
                            // fetched [A, B] give [A stored, native, B].
                            val tokenList = ArrayList<AccountTokenViewModel>()
                            tokenList.addAll(cachedAssets)
                            tokenList.add(AccountTokenViewModel(mainToken))

                            for (token in it) {
                                val assetsViewModel = AccountTokenViewModel(token)
                                // Keep the selection state saved for this token, selected by default
                                val savedAsset = cachedAssets.firstOrNull { it.tokenAddress == assetsViewModel.tokenAddress }
                                // A missing saved entry gives null, and null != false is true, so
                                // new tokens start selected. Only an explicitly saved false keeps
                                // a token unselected.
                                assetsViewModel.isTokenSelected = savedAsset?.isTokenSelected != false
                                tokenList.add(assetsViewModel)
                            }

                            // Drop duplicates by token address, the first entry wins
                            val names = HashSet<String?>()
                            val uniqueList = ArrayList<AccountTokenViewModel>()
                            for (i in tokenList) if (names.add(i.tokenAddress)) uniqueList.add(i)
                            // Rows are shown first with stored or fetched values.
                            // updateTokenDetails then replaces them one by one, using positions in
                            // this same list.
                            view.onResult(uniqueList)
                            AppLogger.log("TokenListPresenter > getAllTokenBalance > 185: tokenList $uniqueList")
                            updateTokenDetails(uniqueList)
                        },
                        {
                            AppLogger.log("HomePresenter > getTokenBalance: doOnError ${it.localizedMessage}")
                            // On failure only the native token is shown, and no per-token refresh
                            // or save happens.
                            val tomoErrorList = ArrayList<AccountTokenViewModel>()

                            tomoErrorList.add(AccountTokenViewModel(mainToken))
                            view.onResult(tomoErrorList)
                        }
                )


    }

    /**
     * First step of the load chain, started from init.
     */
    private fun loadTokenBalance() {
        val walletAddress = walletManager.getSelectedWalletAddress()

        // doOnSuccess sits before onErrorReturn, so the fallback value from a failed request never
        // reaches it. On failure the error is shown and neither the price nor the token list is
        // loaded.
        balanceService.getAccountBalance(walletAddress, balance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.addDisposable(it)
                    AppLogger.log("HomePresenter > getTokenBalance: doOnSubscribe $balance")
                }
                .doOnSuccess {
                    balance = it
                    // The native token is built fresh on each call, with its balance set to the
                    // integer's decimal string.
                    val tomoBalance = TokenBalance.createNative(view.context)
                    tomoBalance.balance = it.toString()
                    fetchTomoPrice(tomoBalance)
                }
                .doOnError {
                    AppLogger.log("HomePresenter > getTokenBalance: doOnError ${it.localizedMessage}")
                    view.showError(it as Exception)
                }
                .onErrorReturn {
                    AppLogger.log("HomePresenter > getTokenBalance: onErrorReturn ${it.localizedMessage}")
                    balance
                }
                .subscribe({ }, { })
    }

    /**
     * Looks up the USD price by the native token's symbol, using an empty string if it has none,
     * then continues to loadAllTokenBalances.
     */
    private fun fetchTomoPrice(tomoBalance: TokenBalance) {
        val tokenSymbol = tomoBalance.symbol ?: ""

        tomoBlackApi.getTokenPrice(tokenSymbol)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    view.addDisposable(it)
                    AppLogger.log("HomePresenter > getTomoPrice: doOnSubscribe $balance")
                }
                .doOnNext {
                    // This runs once per emitted price, so every emission reloads the token list.
                    tomoBalance.usdPrice = it.price
                    // The token list loads once a price arrives; the 0.0 fallback below loads
                    // it as well when the request fails.
                    loadAllTokenBalances(tomoBalance)
                }
                .doOnError {
                    AppLogger.log("HomePresenter > getTomoPrice: doOnError ${it.localizedMessage}")
                    view.showError(it as Exception)
                }
                .onErrorReturn {
                    AppLogger.log("HomePresenter > getTomoPrice: onErrorReturn ${it.localizedMessage}")
                    // The fallback item is emitted after doOnNext in the chain, so doOnNext never
                    // sees it. The list load is therefore repeated here with a price of 0.0.
                    TokenPrice(0.0).also {
                        tomoBalance.usdPrice = it.price
                        loadAllTokenBalances(tomoBalance)
                    }
                }
                .subscribe()
    }

    /**
     * Requests a fresh balance and price for each row that has a token address. Rows without an
     * address keep the values they were shown with.
     */
    private fun updateTokenDetails(tokens: List<AccountTokenViewModel>) {
        val walletAddress = walletManager.getSelectedWalletAddress()

        tokens.forEachIndexed { index, tokenModel ->
            if (tokenModel.tokenAddress.isNullOrEmpty()) return@forEachIndexed

            val token = tokenModel.toToken()
            Log.d("updateContent", token.toString())
            val tokenAddress = token.tokenAddress ?: ""
            val stream1 = tokenService.getTokenBalance(walletAddress, tokenAddress)
                    .toObservable()

            // Prices are looked up by the upper-cased symbol.
            val stream2 = tomoBlackApi.getTokenPrice(token.symbol!!.toUpperCase())

            // zip pairs the first balance with the first price, so a row is updated only when both
            // requests emit. If either request fails, the row keeps its earlier values.
            Observable.zip<BigDecimal, TokenPrice, Unit>(stream1, stream2, object : BiFunction<BigDecimal, TokenPrice, Unit> {
                override fun apply(t: BigDecimal, u: TokenPrice) {
                    try {
                        token.balance = t.toPlainString()
                        token.usdPrice = u.price
                        val tokenUpdated = AccountTokenViewModel(token)
                        // The selection flag comes from the row as it was shown, not from the
                        // fetched token.
                        tokenUpdated.isTokenSelected = tokenModel.isTokenSelected
                        view.updateCell(index, tokenUpdated)
                    } catch (th: Throwable) {
                        AppLogger.error("TokenListPresenter > updateContent > 226: ${th.localizedMessage}")
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(EmptyConsumer)
                    .doAfterTerminate(Action {
                        // Once the last token is done, save the list for this account and network
                        if (index == tokens.indexOfLast { !it.tokenAddress.isNullOrEmpty() }) {
                            // The main token is always at the top of the list
                            val zAsset = tokens.firstOrNull { it.tokenSymbol == "ZPAY" }

                            // Example: [A, ZPAY, B] is saved as [ZPAY, A, B], and every entry with
                            // symbol ZPAY after the first is left out. Without a ZPAY entry the
                            // list is saved in its given order.
                            val _tokens = zAsset?.let {
                                ArrayList<AccountTokenViewModel>().apply {
                                    add(it)
                                    tokens.forEach { tk ->
                                        if (tk.tokenSymbol != "ZPAY")
                                            add(tk)
                                    }
                                }
                            } ?: tokens.toMutableList()


                            // The saved list is the one passed in, with the balances, prices and
                            // selection flags it had, not the refreshed values. doAfterTerminate
                            // fires on completion or error, so the save happens when the last
                            // addressed row's stream ends, even if other streams are still
                            // running.
                            val gson = Gson()
                            val newAssets = gson.toJson(_tokens)

                            val account  = AccountToken2()
                            AppLogger.log("TokenListPresenter > updateContent > 226: ${_tokens.joinToString(" - ", postfix = "\n\n") { it.tokenName + " " + it.isTokenSelected }}")

                            account.accountAddress = walletAddress
                            // The id joins wallet address and network id: wallet W on provider id
                            // 3 gives W-3, so each network keeps its own list for the same wallet.
                            account.id = String.format("%s-%d", walletAddress, NetworkConfig.accessor.provider.id)
                            account.data = newAssets

                            // No callback is passed, so the outcome of this save is not observed
                            // here.
                            accountTokenStore.create(account, null)

                        }
                    })
                    .doOnNext(LogNextConsumer)
                    .doOnError(LogErrorConsumer)
                    .subscribe({ }, { })
        }
    }

    /**
     * Saves the toggled item into the stored list, then refreshes the row. The shown row changes
     * only after the store reports success.
     */
    override fun onCellClick(position: Int, item: AccountTokenViewModel) {
        try {

            val initialTokens = accountTokenStore.currentAccountToken

            // Copies the stored record into a new AccountToken2, so only the copy's data is
            // changed before it is written back.
            val accountToken = initialTokens.let { tmp ->
                val clone = AccountToken2()
                clone.accountAddress = tmp.accountAddress
                clone.id = tmp.id
                clone.data = tmp.data
                clone
            }
            val currentList = accountToken.run {
                // The TypeToken keeps the full generic list type, which Gson needs in order to
                // build AccountTokenViewModel elements rather than plain maps.
                Gson().fromJson<MutableList<AccountTokenViewModel>>(data, object : TypeToken<List<AccountTokenViewModel>>() {}.type)
            }


            AppLogger.log("TokenListPresenter > onCellToggleBtnClicked > 83: ${item.tokenName} ${item.isTokenSelected}")
            currentList.forEach {
                AppLogger.log("TokenListPresenter > onCellToggleBtnClicked > 85: ${it.tokenName} - ${it.isTokenSelected}")
            }
            // The stored list is ordered differently from the rows shown, so the token is found
            // there by its address. A token missing from it, or unparsable data, throws and is
            // only logged below.
            val storedIndex = currentList.indexOfFirst { it.tokenAddress == item.tokenAddress }
            currentList[storedIndex] = item
            val newAssets = Gson().toJson(currentList)

            accountToken.data = newAssets
            accountTokenStore.create(accountToken, object : Repository.Callback<AccountToken2> {
                override fun onError(reason: Exception) {
                    AppLogger.error("TokenListPresenter > onFail: ${reason.localizedMessage}")
                }

                override fun onSuccess(result: AccountToken2) {
                    // The view is updated at position, the row index it passed in; storedIndex
                    // applies only to the stored list.
                    view.updateCell(position, item)
                }
            })

            AppLogger.log("TokenListPresenter > onCellToggleBtnClicked: $item")
        } catch (throwable: Throwable) {
            AppLogger.error("TokenListPresenter > onCellToggleBtnClicked: ${throwable.localizedMessage}")
        }

    }

    override fun getWallet(): TomoWallet = walletManager.getActiveWallet(true)!!
    /**
     * TokenBalance.load runs before the chain starts. loadTokenBalance then drives every later
     * step through callbacks, so this is the only call needed to fill the list.
     */
    override fun init() {
        TokenBalance.load()
        loadTokenBalance()
    }

    override fun getWalletName(): String {
        // Falls back to the unnamed-account string when there is no active wallet or the wallet
        // has no name.
        return walletManager.getActiveWallet(true)?.walletName ?: view.context.getString(R.string.unname_account)
    }

    /**
     * close and dispose do nothing. The load chain's subscriptions are registered through
     * view.addDisposable, while the per-token streams in updateTokenDetails are not registered
     * anywhere.
     */
    override fun close() {
    }

    override fun dispose() {
    }
}
