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

import g.c.n_2;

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
    n_2<List<WrappedToken>> getAllWrappedTokens();

    @GET("api/tomoERC20Balance/{address}")
    @NotNull
    n_2<ERC20Message> getERC20TokenBalance(@Path("address") @NotNull String address);

    /**
     * The account goes out as the holder query, and page, limit and network are always sent.
     */
    @GET("api/tokens")
    @NotNull
    n_2<List<TokenBalance>> getAccountAllTokens(@Query("holder") @NotNull String accountAddress, @Query("page") int page, @Query("network") @NotNull String network, @Query("limit") int limit);

    @GET("api/contracts/{address}")
    @NotNull
    n_2<ContractInfo> getContractInfo(@Path("address") @NotNull String address);

    /**
     * An address of signin or signout would produce the same URLs as the two calls below.
     */
    @POST("api/accounts/{address}")
    @NotNull
    n_2<JsonElement> updateWalletName(@Path("address") @NotNull String address, @Body @NotNull JsonObject body);

    @POST("api/accounts/signin")
    @NotNull
    n_2<JsonElement> registerFCMToken(@Body @NotNull JsonObject body);

    @POST("api/accounts/signout")
    @NotNull
    n_2<JsonElement> unRegisterFCMToken(@Body @NotNull JsonObject body);

    @POST("api/qr")
    @NotNull
    n_2<DeepLinkInfo> requestDeepLinkInfo(@Body @NotNull JsonObject body);

    @GET("api/tokens/price/{symbol}")
    @NotNull
    n_2<TokenPrice> getTokenPrice(@Path("symbol") @NotNull String symbol);

    /**
     * A null tokenAddress leaves that parameter out. Unlike the older call below, this one also
     * sends network and returns a wrapper, not a bare list.
     */
    @GET("api/transactions/v2/ui")
    @NotNull
    n_2<RawTransactionList> getRawTransactionListV2(@Query("address") @NotNull String address, @Query("tokenAddress") @Nullable String tokenAddress, @Query("page") int page, @Query("limit") int limit, @Query("network") @NotNull String network);

    @GET("api/transactions/ui")
    @NotNull
    n_2<List<TransactionModel>> getRawTransactionList(@Query("address") @NotNull String address, @Query("tokenAddress") @Nullable String tokenAddress, @Query("page") int page, @Query("limit") int limit);

    /**
     * The same hash gives two shapes: this ui path returns a TransactionModel, and the plain path
     * below returns a Transaction.
     */
    @GET("api/transactions/ui/{hash}")
    @NotNull
    n_2<TransactionModel> getRawTransactionDetail(@Path("hash") @NotNull String txHash);

    @GET("api/transactions/{hash}")
    @NotNull
    n_2<Transaction> getTransaction(@Path("hash") @NotNull String txHash);

    @GET("api/transactions")
    @NotNull
    n_2<List<Transaction>> getTransactionList(@Query("address") @NotNull String address, @Query("page") int page, @Query("limit") int limit);

    @GET("api/tokens/{address}")
    @NotNull
    n_2<TRC20TokenInfo> getTRC20TokenInfo(@Path("address") @NotNull String address);

    /**
     * The per-network estimate is left untyped; the typed default settings come from the next
     * call.
     */
    @GET("api/estimate-gasprice")
    @NotNull
    n_2<Object> getGasPrice(@Query("network") @NotNull String network);

    @GET("api/settings/estimate-gasprice")
    @NotNull
    n_2<GasPriceConfig> getDefaultGasPrice();

    @GET("api/mainnet")
    @NotNull
    n_2<MainNetAlert> getMainnetLaunchTime();

    /**
     * This singular reward path is separate from the plural rewards paths used by the reward
     * queries.
     */
    @GET("api/reward/{address}")
    @NotNull
    n_2<GeneralMessage> requestTestTomo(@Path("address") @NotNull String address);

    /**
     * These overloads share one path; the second adds a candidate filter that must not be null.
     */
    @GET("api/rewards/{address}")
    @NotNull
    n_2<List<Reward>> getRewardByAddress(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("page") int page, @Query("limit") int limit);

    @GET("api/rewards/{address}")
    @NotNull
    n_2<List<Reward>> getRewardByAddress(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("page") int page, @Query("limit") int limit, @Query("candidate") @NotNull String candidate);

    @GET("api/rewards/summary/{address}")
    @NotNull
    n_2<HomeReward> getRewardSummary(@Path("address") @NotNull String address, @Query("date") @NotNull String date);

    /**
     * Either or both of fromDate and fromEpoch may be null, and each null one is omitted.
     */
    @GET("api/rewards/total/{address}")
    @NotNull
    n_2<List<RewardTotal>> getTotalReward(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("fromDate") @Nullable String fromDate, @Query("fromEpoch") @Nullable Integer fromEpoch);

    @GET("api/rewards/chart/{address}")
    @NotNull
    n_2<List<RewardChartData>> getRewardChartData(@Path("address") @NotNull String address, @Query("type") @NotNull String type);

    @GET("api/rewards/chart/{address}")
    @NotNull
    n_2<List<RewardChartData>> getRewardChartData(@Path("address") @NotNull String address, @Query("type") @NotNull String type, @Query("candidate") @NotNull String candidate);

    @GET("api/rewards/total/chart/{address}")
    @NotNull
    n_2<List<RewardChartData>> getTotalRewardChartData(@Path("address") @NotNull String address, @Query("type") @NotNull String type);

    /**
     * Only page is sent here, with no limit parameter.
     */
    @GET("api/withdrawals/{address}")
    @NotNull
    n_2<List<WithdrawData>> getWithdrawal(@Path("address") @NotNull String address, @Query("page") int page);

    /**
     * The amount is passed through as text, with no numeric conversion here.
     */
    @GET("api/candidates/estimateReward")
    @NotNull
    n_2<EstimateReward> getEstimateReward(@Query("candidate") @NotNull String candidate, @Query("amount") @NotNull String amount);

    /**
     * This shares its path with getAllCandidates. This one requires voter and sends a limit; that
     * one has optional sort and voter and no limit.
     */
    @GET("api/candidates")
    @NotNull
    n_2<List<CandidateDetail>> getCandidatesByVoter(@Query("voter") @NotNull String voter, @Query("page") int page, @Query("limit") int limit);

    @GET("api/candidates/{address}")
    @NotNull
    n_2<CandidateDetail> getCandidateDetail(@Path("address") @NotNull String address, @Query("voter") @Nullable String voter);

    @GET("api/candidates")
    @NotNull
    n_2<List<CandidateDetail>> getAllCandidates(@Query("sort") @Nullable String sort, @Query("voter") @Nullable String voter, @Query("page") int page);

    @GET("api/applications")
    @NotNull
    n_2<List<ApplicationItem>> getApplicationList(@Query("page") int page, @Query("limit") int limit, @Query("network") @NotNull String network);

    /**
     * This lives under services/ rather than api/, but still on this interface's base URL.
     */
    @GET("services/news/notifications")
    @NotNull
    n_2<List<NotificationResponse>> getAllNotifications(@Query("page") int page, @Query("limit") int limit);

    @GET("services/news/notifications/{id}")
    @NotNull
    n_2<NotificationResponse> getNotificationDetail(@Path("id") @NotNull String id);
}
