/*
 * Retrofit service for the wallet backend: each method maps one HTTP call to an RxJava Observable
 * of a response model. Paths are relative, so the base URL given when the Retrofit instance is
 * built decides the host. @Path values fill the braces in the path, and @Query values become URL
 * parameters. Retrofit leaves out a query whose value is null, so each @Nullable parameter drops
 * out of the URL when null is passed. The methods share no state, and each call starts only when
 * its Observable is subscribed.
 */
package com.alrobex.wallet.service.networkApi.tomoblackRestful;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alrobex.wallet.model.pojo.appConfiguration.GasPriceConfig;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.model.pojo.message.DeepLinkInfo;
import com.alrobex.wallet.model.pojo.message.ERC20Message;
import com.alrobex.wallet.model.pojo.message.GeneralMessage;
import com.alrobex.wallet.model.pojo.message.MainNetAlert;
import com.alrobex.wallet.model.pojo.reward.EstimateReward;
import com.alrobex.wallet.model.pojo.reward.HomeReward;
import com.alrobex.wallet.model.pojo.reward.Reward;
import com.alrobex.wallet.model.pojo.reward.WithdrawData;
import com.alrobex.wallet.model.pojo.reward.rewardChart.RewardChartData;
import com.alrobex.wallet.model.pojo.reward.rewardTotal.RewardTotal;
import com.alrobex.wallet.model.pojo.token.ContractInfo;
import com.alrobex.wallet.model.pojo.token.TRC20TokenInfo;
import com.alrobex.wallet.model.pojo.token.TokenBalance;
import com.alrobex.wallet.model.pojo.token.TokenPrice;
import com.alrobex.wallet.model.pojo.token.WrappedToken;
import com.alrobex.wallet.model.pojo.transaction.Transaction;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.alrobex.wallet.model.pojo.transaction.RawTransactionList;

import app.notification.NotificationResponse;

import io.reactivex.Observable;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIEndpoint {
    @GET("api/tokens/wraptokens")
    @NotNull
    Observable<List<WrappedToken>> getAllWrappedTokens();

    /**
     * Retrofit URL-encodes the address before placing it into the path segment.
     */
    @GET("api/tomoERC20Balance/{address}")
    @NotNull
    Observable<ERC20Message> getERC20TokenBalance(@Path("address") @NotNull String address);

    /**
     * Paged token listing for one holder; page and limit are primitive ints, so they are always
     * sent and can never be omitted like a null query.
     */
    @GET("api/tokens")
    @NotNull
    Observable<List<TokenBalance>> getAccountAllTokens(@Query("holder") @NotNull String accountAddress, @Query("page") int page, @Query("network") @NotNull String network, @Query("limit") int limit);

    @GET("api/contracts/{address}")
    @NotNull
    Observable<ContractInfo> getContractInfo(@Path("address") @NotNull String address);

    /**
     * The caller builds the JsonObject body, and the reply comes back as a raw JsonElement that
     * the caller must read itself.
     */
    @POST("api/accounts/{address}")
    @NotNull
    Observable<JsonElement> updateWalletName(@Path("address") @NotNull String address, @Body @NotNull JsonObject body);

    /**
     * The signin and signout calls both take a caller-built JsonObject body and return the raw
     * JsonElement reply without mapping it to a model.
     */
    @POST("api/accounts/signin")
    @NotNull
    Observable<JsonElement> registerFCMToken(@Body @NotNull JsonObject body);

    @POST("api/accounts/signout")
    @NotNull
    Observable<JsonElement> unRegisterFCMToken(@Body @NotNull JsonObject body);

    @POST("api/qr")
    @NotNull
    Observable<DeepLinkInfo> requestDeepLinkInfo(@Body @NotNull JsonObject body);

    @GET("api/tokens/price/{symbol}")
    @NotNull
    Observable<TokenPrice> getTokenPrice(@Path("symbol") @NotNull String symbol);

    /**
     * Unlike getRawTransactionList below, the v2 listing also sends network and returns a
     * RawTransactionList wrapper rather than a bare list; a null tokenAddress removes that filter
     * from the URL.
     */
    @GET("api/transactions/v2/ui")
    @NotNull
    Observable<RawTransactionList> getRawTransactionListV2(@Query("address") @NotNull String address, @Query("tokenAddress") @Nullable String tokenAddress, @Query("page") int page, @Query("limit") int limit, @Query("network") @NotNull String network);

    @GET("api/transactions/ui")
    @NotNull
    Observable<List<TransactionModel>> getRawTransactionList(@Query("address") @NotNull String address, @Query("tokenAddress") @Nullable String tokenAddress, @Query("page") int page, @Query("limit") int limit);

    /**
     * Same resource as getTransaction below, but under the ui prefix and mapped to
     * TransactionModel instead of Transaction.
     */
    @GET("api/transactions/ui/{hash}")
    @NotNull
    Observable<TransactionModel> getRawTransactionDetail(@Path("hash") @NotNull String txHash);

    @GET("api/transactions/{hash}")
    @NotNull
    Observable<Transaction> getTransaction(@Path("hash") @NotNull String txHash);

    @GET("api/transactions")
    @NotNull
    Observable<List<Transaction>> getTransactionList(@Query("address") @NotNull String address, @Query("page") int page, @Query("limit") int limit);

    @GET("api/tokens/{address}")
    @NotNull
    Observable<TRC20TokenInfo> getTRC20TokenInfo(@Path("address") @NotNull String address);

    /**
     * The result is typed as Object, so callers must inspect the parsed structure themselves;
     * getDefaultGasPrice below instead returns a typed GasPriceConfig.
     */
    @GET("api/estimate-gasprice")
    @NotNull
    Observable<Object> getGasPrice(@Query("network") @NotNull String network);

    @GET("api/settings/estimate-gasprice")
    @NotNull
    Observable<GasPriceConfig> getDefaultGasPrice();

    @GET("api/mainnet")
    @NotNull
    Observable<MainNetAlert> getMainnetLaunchTime();

    /**
     * Uses the singular reward path, which is distinct from the plural rewards endpoints below,
     * and returns a GeneralMessage.
     */
    @GET("api/reward/{address}")
    @NotNull
    Observable<GeneralMessage> requestTestTomo(@Path("address") @NotNull String address);

    /**
     * Both getRewardByAddress overloads hit the same path; the second only adds a candidate
     * filter, which must not be null.
     */
    @GET("api/rewards/{address}")
    @NotNull
    Observable<List<Reward>> getRewardByAddress(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("page") int page, @Query("limit") int limit);

    @GET("api/rewards/{address}")
    @NotNull
    Observable<List<Reward>> getRewardByAddress(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("page") int page, @Query("limit") int limit, @Query("candidate") @NotNull String candidate);

    @GET("api/rewards/summary/{address}")
    @NotNull
    Observable<HomeReward> getRewardSummary(@Path("address") @NotNull String address, @Query("date") @NotNull String date);

    /**
     * fromDate and fromEpoch are both nullable, so either one, both or neither may be sent; the
     * boxed Integer lets fromEpoch be omitted by passing null.
     */
    @GET("api/rewards/total/{address}")
    @NotNull
    Observable<List<RewardTotal>> getTotalReward(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("fromDate") @Nullable String fromDate, @Query("fromEpoch") @Nullable Integer fromEpoch);

    @GET("api/rewards/chart/{address}")
    @NotNull
    Observable<List<RewardChartData>> getRewardChartData(@Path("address") @NotNull String address, @Query("type") @NotNull String type);

    /**
     * Same path as the overload above, with an extra required candidate filter.
     */
    @GET("api/rewards/chart/{address}")
    @NotNull
    Observable<List<RewardChartData>> getRewardChartData(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("candidate") @NotNull String candidate);

    @GET("api/rewards/total/chart/{address}")
    @NotNull
    Observable<List<RewardChartData>> getTotalRewardChartData(@Path("address") @NotNull String address, @Query("type") @NotNull String type);

    @GET("api/withdrawals/{address}")
    @NotNull
    Observable<List<WithdrawData>> getWithdrawal(@Path("address") @NotNull String address, @Query("page") int page);

    /**
     * amount travels as a String, so its format and precision are whatever the caller writes.
     */
    @GET("api/candidates/estimateReward")
    @NotNull
    Observable<EstimateReward> getEstimateReward(@Query("candidate") @NotNull String candidate, @Query("amount") @NotNull String amount);

    /**
     * Same path as getAllCandidates below; here voter is required and limit is sent, while
     * getAllCandidates sends optional sort and voter and no limit.
     */
    @GET("api/candidates")
    @NotNull
    Observable<List<CandidateDetail>> getCandidatesByVoter(@Query("voter") @NotNull String voter, @Query("page") int page, @Query("limit") int limit);

    /**
     * With a null voter, the detail is requested without any voter parameter.
     */
    @GET("api/candidates/{address}")
    @NotNull
    Observable<CandidateDetail> getCandidateDetail(@Path("address") @NotNull String address, @Query("voter") @Nullable String voter);

    @GET("api/candidates")
    @NotNull
    Observable<List<CandidateDetail>> getAllCandidates(@Query("sort") @Nullable String sort, @Query("voter") @Nullable String voter, @Query("page") int page);

    @GET("api/applications")
    @NotNull
    Observable<List<ApplicationItem>> getApplicationList(@Query("page") int page, @Query("limit") int limit, @Query("network") @NotNull String network);

    /**
     * Notifications sit under services/ rather than api/, but still resolve against the same base
     * URL.
     */
    @GET("services/news/notifications")
    @NotNull
    Observable<List<NotificationResponse>> getAllNotifications(@Query("page") int page, @Query("limit") int limit);

    @GET("services/news/notifications/{id}")
    @NotNull
    Observable<NotificationResponse> getNotificationDetail(@Path("id") @NotNull String id);
}
