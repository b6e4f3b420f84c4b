/*
 * Wraps the wallet backend's REST endpoints in RxJava Observables for the UI: reward totals, lists
 * and charts, candidates, tokens, transactions, notifications, gas price, applications, deep links
 * and push-token registration. Two Retrofit clients built on the same base URL back one
 * APIEndpoint each; nearly all reads go through the lenient one, while FCM register and unregister
 * go through the other. Many calls read the selected wallet address from WalletInteract at call
 * time rather than taking it as a parameter. Each method returns an Observable whose request is
 * subscribed on the io scheduler and whose results are delivered on the Android main thread.
 */
package com.alrobex.wallet.service.networkApi.tomoblackRestful

import android.util.Log
import app.wallet.interact.WalletInteract
import app.notification.NotificationResponse
import app.network.NetworkConfig
import app.network.retrofit.RetrofitProvider
import app.wallet.util.AppPreferences
import app.wallet.util.DeviceUtil
import app.wallet.util.SpanStyler
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.alrobex.wallet.model.pojo.appConfiguration.GasPriceConfig
import com.alrobex.wallet.model.pojo.application.ApplicationItem
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail
import com.alrobex.wallet.model.pojo.message.DeepLinkInfo
import com.alrobex.wallet.model.pojo.reward.EstimateReward
import com.alrobex.wallet.model.pojo.reward.HomeReward
import com.alrobex.wallet.model.pojo.reward.Reward
import com.alrobex.wallet.model.pojo.reward.WithdrawData
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartData
import com.alrobex.wallet.model.pojo.reward.rewardTotal.RewardTotal
import com.alrobex.wallet.model.pojo.token.ContractInfo
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.alrobex.wallet.model.pojo.token.TokenPrice
import com.alrobex.wallet.model.pojo.token.WrappedToken
import com.alrobex.wallet.model.pojo.transaction.RawTransactionList
import com.alrobex.wallet.model.pojo.transaction.TransactionModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import java.util.Calendar
import java.util.Locale

class TomoBlackApi {

    /**
     * Read once, when the instance is built, and used for both Retrofit clients and in the debug
     * logs; a later change to NetworkConfig's base URL does not reach an existing instance, unlike
     * the chain name, which is read again on every call that sends it.
     */
    private var baseUrl = NetworkConfig.accessor.baseUrl
    private val walletInteract = WalletInteract()
    private var retrofit: Retrofit? = RetrofitProvider.Companion.createLenientRetrofit(baseUrl)
    private var noCacheRetrofit: Retrofit? = RetrofitProvider.Companion.createRetrofit(baseUrl)
    /**
     * The !! makes construction throw a NullPointerException if the provider returns null; both
     * endpoint proxies are created eagerly, so any failure shows up when the class is
     * instantiated, not on first use.
     */
    private var api: APIEndpoint = retrofit!!.create(APIEndpoint::class.java)
    private var noCacheApi: APIEndpoint = noCacheRetrofit!!.create(APIEndpoint::class.java)

    fun getTotalReward(type: String, candidate: String?, page: Int?): Observable<List<RewardTotal>> {
        // The address comes from the currently selected wallet, so switching wallets between two
        // calls changes which account the totals belong to; candidate and page are nullable and
        // passed through unchanged.
        return api.getTotalReward(walletInteract.getSelectedWalletAddress(), type, candidate, page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getRewardByAddress(type: String, page: Int, limit: Int, candidate: String = ""): Observable<List<Reward>> {
        // An empty candidate, the default, picks the endpoint overload without a candidate
        // argument. For example, candidate "" sends (address, type, page, limit), while candidate
        // "X" sends (address, type, page, limit, "X"). Both branches apply the same thread
        // switching.
        return if (candidate.isEmpty()) api.getRewardByAddress(
            walletInteract.getSelectedWalletAddress(),
            type,
            page,
            limit
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
        else api.getRewardByAddress(walletInteract.getSelectedWalletAddress(), type, page, limit, candidate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getAllWrappedTokens(): Observable<List<WrappedToken>> {
        return api.getAllWrappedTokens()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getRewardChartData(type: String, candidate: String = ""): Observable<List<RewardChartData>> {
        // Same empty-candidate rule as getRewardByAddress: "" calls the two-argument form and
        // anything else adds the candidate as a third argument.
        return if (candidate.isEmpty()) api.getRewardChartData(walletInteract.getSelectedWalletAddress(), type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
        else api.getRewardChartData(walletInteract.getSelectedWalletAddress(), type, candidate)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getTotalRewardChartData(type: String): Observable<List<RewardChartData>> {
        return api.getTotalRewardChartData(walletInteract.getSelectedWalletAddress(), type)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    fun getRewardSummary(date: String): Observable<HomeReward> {
        return api.getRewardSummary(walletInteract.getSelectedWalletAddress(), date)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getCandidateDetail(candidateAddress: String): Observable<CandidateDetail> {
        // Unlike most calls, the candidate address is supplied by the caller, with the selected
        // wallet sent as the second argument.
        return api.getCandidateDetail(candidateAddress, walletInteract.getSelectedWalletAddress())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getContractInfo(address: String): Observable<ContractInfo> {
        return api.getContractInfo(address)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    fun getAccountAllTokens(address: String, page: Int, limit: Int): Observable<List<TokenBalance>> {
        // The page comes before the network name and the limit after it, matching the endpoint's
        // parameter order. The network name is the provider's chain lowercased in the default
        // locale, for example "ABC" becomes "abc".
        return api.getAccountAllTokens(address, page, NetworkConfig.accessor.provider.chain.lowercase(Locale.getDefault()), limit)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    fun getAllCandidates(sort: String?, order: String?, page: Int): Observable<List<CandidateDetail>> {
        // sort and order may be null and are forwarded as they are; no page size is sent here,
        // unlike getCandidatesByVoter.
        return api.getAllCandidates(sort, order, page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getCandidatesByVoter(page: Int, limit: Int): Observable<List<CandidateDetail>> {
        return api.getCandidatesByVoter(walletInteract.getSelectedWalletAddress(), page, limit)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getWithdrawal(address: String, page: Int): Observable<List<WithdrawData>> {
        return api.getWithdrawal(address, page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getRawTransactionListV2(
        address: String,
        page: Int,
        limit: Int = 50,
        contractAddress: String? = null
    ): Observable<RawTransactionList> {
        // Writes the base URL, every argument and the computed chain name to the debug log under
        // the tag "Dev" before the request is built.
        Log.d("Dev", "---------")
        Log.d("Dev", "getRawTransactionListV2 -> params: api: ${baseUrl}")
        Log.d("Dev", "getRawTransactionListV2 -> params: address: ${address}")
        Log.d("Dev", "getRawTransactionListV2 -> params: contractAddress: ${contractAddress}")
        Log.d("Dev", "getRawTransactionListV2 -> params: page: ${page}")
        Log.d("Dev", "getRawTransactionListV2 -> params: limit: ${limit}")
        Log.d("Dev", "getRawTransactionListV2 -> params: getChain: ${NetworkConfig.accessor.provider.chain.lowercase(Locale.getDefault())}")
        Log.d("Dev", "---------")
        // contractAddress may be null; it is passed through unchanged with the other
        // arguments. The network name is the onboard provider's chain, lowercased.
        return api.getRawTransactionListV2(
            address,
            contractAddress,
            page,
            limit,
            NetworkConfig.accessor.provider.chain.lowercase(Locale.getDefault()),
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getRawTransactionDetail(hash: String): Observable<TransactionModel> {
        return api.getRawTransactionDetail(hash)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getTokenPrice(symbol: String): Observable<TokenPrice> {
        return api.getTokenPrice(symbol)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getNotificationDetail(notificationId: String): Observable<NotificationResponse> {
        return api.getNotificationDetail(notificationId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getDefaultGasPrice(): Observable<GasPriceConfig> {
        return api.getDefaultGasPrice()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getApplicationList(page: Int, limit: Int): Observable<List<ApplicationItem>> {
        // Writes the base URL, paging values and chain name to the debug log under the tag "Dev";
        // the chain logged is computed the same way as the one sent below.
        Log.d("Dev", "-----")
        Log.d("Dev", "getApplicationList: ${baseUrl}")
        Log.d("Dev", "getApplicationList: ơage: ${page}")
        Log.d("Dev", "getApplicationList: limit: ${limit}")
        Log.d("Dev", "getApplicationList: chain: ${NetworkConfig.accessor.provider.chain.lowercase(Locale.getDefault())}")
        Log.d("Dev", "-----")
        return api.getApplicationList(page, limit, NetworkConfig.accessor.provider.chain.lowercase(Locale.getDefault()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun getEstimateReward(candidate: String, amount: String): Observable<EstimateReward> {
        return api.getEstimateReward(candidate, amount).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Builds the JSON body by hand; Gson's addProperty stores a null address as JSON null rather
     * than leaving the key out. The device id comes from DeviceUtil, and the os field is always
     * "android".
     */
    fun registerFCMToken(fcmToken: String, address: String?, nameList: String): Observable<JsonElement> {
        val jsonRegisterToken = JsonObject().also {
            it.addProperty("address", address)
            it.addProperty("deviceId", DeviceUtil.getDeviceId())
            it.addProperty("fcmToken", fcmToken)
            it.addProperty("walletName", nameList)
            it.addProperty("os", "android")
        }
        // Uses noCacheApi, the client built with createRetrofit rather than createLenientRetrofit.
        return noCacheApi.registerFCMToken(jsonRegisterToken).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * The body carries only the address and device id, so the request is keyed by device; with no
     * argument the address defaults to an empty string.
     */
    fun unRegisterFCMToken(address: String? = ""): Observable<JsonElement> {
        val jsonRegisterToken = JsonObject().also {
            it.addProperty("address", address)
            it.addProperty("deviceId", DeviceUtil.getDeviceId())
        }
        return noCacheApi.unRegisterFCMToken(jsonRegisterToken).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    /**
     * Sends walletName, deviceId and the boolean readOnly in the body, with the wallet address
     * passed separately as the first endpoint argument; this goes through the same client as the
     * read calls.
     */
    fun updateWalletName(address: String, name: String, readOnly: Boolean): Observable<JsonElement> {
        val jsonUpdateName = JsonObject().also {
            it.addProperty("walletName", name)
            it.addProperty("deviceId", DeviceUtil.getDeviceId())
            it.addProperty("readOnly", readOnly)
        }
        return api.updateWalletName(address, jsonUpdateName).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    fun requestDeepLinkInfo(address: String, qr: String): Observable<DeepLinkInfo> {
        // The body is built at call time: the stored language after
        // SpanStyler.utils.removeAccents, the current time in epoch milliseconds, the caller's
        // address and the raw qr string as given.
        val body = JsonObject().also {
            val language = AppPreferences.instance.getLanguage()
            it.addProperty("address", address)
            it.addProperty("language", SpanStyler.utils.removeAccents(language))
            it.addProperty("time", Calendar.getInstance().timeInMillis)
            it.addProperty("qr", qr)
        }
        return api.requestDeepLinkInfo(body).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

}
