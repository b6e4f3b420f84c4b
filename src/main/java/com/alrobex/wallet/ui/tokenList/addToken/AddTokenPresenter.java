/*
 * Turns an entered contract address into a displayed token, then stores that token in the
 * account's token list. onReceivedTokenAddress checks the address, and fetchTokenInfo requests
 * name, symbol and decimals and builds an AccountTokenViewModel. resolveTokenType sets ERC20,
 * TRC21 or TRC20 on it, and fetchBalance fills the balance and ends in view.onResult. Each request
 * runs on the io scheduler, delivers on the main thread and registers its Disposable with the
 * view. onConfirmUpdate later gets the token back from the view, appends it to the stored JSON
 * list and calls onTokenAdded. Failures are logged and either shown through showError or replaced
 * by a default type or balance.
 */
package com.alrobex.wallet.ui.tokenList.addToken;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.custom.exception.WrongWalletAddressException;
import com.alrobex.wallet.model.pojo.token.AccountToken2;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;

import app.chain.service.MessageSignerBuilder;
import app.chain.service.TokenService;
import app.eth.util.EthConverter;
import app.eth.util.KeyValidator;
import app.candidate.detail.AccountTokenViewModel;
import app.accounttoken.AccountTokenInteract;
import app.wallet.interact.WalletInteract;
import app.network.NetworkConfig;
import app.wallet.core.util.AppLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;

public final class AddTokenPresenter implements AddTokenPresenterContract {

    /**
     * Source and sink of the account's token record, whose data field holds the token list as
     * JSON.
     */
    private final AccountTokenInteract tokenStorage;
    /**
     * Read once at construction and used by every lookup, so a change of selected wallet needs a
     * new presenter.
     */
    private final String walletAddress;
    /**
     * Built from the network provider that is current at construction.
     */
    private final TokenService tokenService;
    @NotNull
    private AddTokenView view;

    /**
     * An invalid address is shown with internal false, so the user stays on page 0 with the
     * message. A valid one starts fetchTokenInfo. Errors thrown here are shown the same way.
     */
    @Override
    public final void onReceivedTokenAddress(@NotNull String tokenAddress) {
        try {
            boolean valid = KeyValidator.INSTANCE.isValidAddress(tokenAddress);
            if (!valid) {
                AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(this.view, new WrongWalletAddressException("Wrong token address!"), false, 2, null);
                return;
            }

            this.fetchTokenInfo(tokenAddress);
        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenPresenter > onReceivedTokenAddress > 54: " + error.getLocalizedMessage());
            AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(this.view, error, false, 2, null);
        }

    }

    /**
     * Appends the token without checking for an entry with the same address, so a token confirmed
     * twice is stored twice. A null record or malformed JSON throws, and the error is shown while
     * the activity stays open.
     */
    @Override
    public final void onConfirmUpdate(@NotNull AccountTokenViewModel token) {
        try {

            AccountToken2 accountTokens = this.tokenStorage.getCurrentAccountToken();
            Gson gson = new Gson();
            // TokenListTypeToken carries the full List<AccountTokenViewModel> type, so Gson builds
            // model objects rather than maps.
            Type type = (new TokenListTypeToken()).getType();
            List data = (List) gson.fromJson(accountTokens.getData(), type);


            // Gson returns null for null or empty JSON input, so an account with no stored tokens
            // starts from an empty list.
            if (data == null) {
                data = new ArrayList<>();
            }

            AppLogger.Companion.info("AddTokenPresenter > onConfirmUpdate > 69: " + data);
            AppLogger.Companion.info("AddTokenPresenter > onConfirmUpdate > 70: " + token);



            data.add(token);

            Gson serializer = new Gson();
            String json = serializer.toJson(data);
            accountTokens.setData(json);
            AppLogger.Companion.info("AddTokenPresenter > onConfirmUpdate > 74: " + accountTokens);

            // The updated record is saved through the repository's defaults helper. onTokenAdded
            // runs only if that call returns without throwing.
            Repository.RepositoryDefaultsKt.updateWithDefaults(this.tokenStorage, accountTokens, 5, 0, null, 8, null);
            this.view.onTokenAdded();

        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenPresenter > onConfirmUpdate > 70: " + error.getLocalizedMessage());
            AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(this.view, error, false, 2, null);
        }
    }

    /**
     * Each path ends in fetchBalance, so onResult is reached even when the type lookup fails, and
     * a failure falls back to TRC20. On a chain named "Ethereum", no request is made and the type
     * is ERC20.
     */
    @SuppressLint({"CheckResult"})
    private final void resolveTokenType(final AccountTokenViewModel token) {
        try {
            boolean condition = "Ethereum".equals(NetworkConfig.accessor.getProvider().getChain());

            if (condition) {

                token.setType("ERC20");
                this.fetchBalance(token);
            } else {

                this.tokenService.isApplied(this.walletAddress, token.getAddress())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public final void accept(Disposable it) {
                        view.addDisposable(it);
                    }
                })
                        .subscribe(new Consumer<Boolean>() {
                    @Override
                    public final void accept(Boolean applied) {
                        // The isApplied answer picks the type: true gives TRC21 and false gives
                        // TRC20.
                        if (applied.booleanValue()) {
                            token.setType("TRC21");
                        } else {
                            token.setType("TRC20");
                        }
                        AddTokenPresenter.this.fetchBalance(token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable error) {
                        AppLogger.Companion logger = AppLogger.Companion;
                        logger.error("AddTokenPresenter > getTokenType > 141: " + error.getLocalizedMessage());

                        token.setType("TRC20");
                        AddTokenPresenter.this.fetchBalance(token);
                    }
                });
            }
        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenPresenter > getTokenType > 113: " + error.getLocalizedMessage());
            token.setType("TRC20");
            this.fetchBalance(token);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {
    }

    @Override
    public void close() {
    }

    /**
     * A balance failure is logged, not shown. The balance becomes "0" and onResult still runs, so
     * the token can still be added.
     */
    @SuppressLint({"CheckResult"})
    private final void fetchBalance(final AccountTokenViewModel token) {
        try {
            this.tokenService.getTokenBalance(this.walletAddress, token.getAddress())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public final void accept(Disposable it) {
                    view.addDisposable(it);
                }
            })
                    .subscribe(new Consumer<BigDecimal>() {
                @Override
                public final void accept(BigDecimal it) {
                    AppLogger.Companion.info("AddTokenPresenter > getTokenBalance > 187: " + it + " " + token.getDecimals());
                    // Negative decimals count as 0. Dividing by a power of ten always terminates,
                    // so the exact divide cannot throw, e.g. raw 1500000 with decimals 6 divides
                    // by 1000000 to give 1.5.
                    int decimals = token.getDecimals() < 0 ? 0 : token.getDecimals();
                    // Raw balance is in the token's smallest unit
                    BigDecimal balance = it.divide(BigDecimal.TEN.pow(decimals));

                    token.setTokenBalance(EthConverter.INSTANCE.formatBigDecimalValue(balance, 4));
                    view.onResult(token);
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable error) {
                    AppLogger.Companion logger = AppLogger.Companion;
                    logger.error("AddTokenPresenter > getTokenType > 141: " + error.getLocalizedMessage());

                    token.setTokenBalance("0");
                    view.onResult(token);
                }
            });
        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenPresenter > getTokenPrice > 158: " + error.getLocalizedMessage());
            AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(this.view, error, false, 2, null);
        }
    }

    @NotNull
    public final AddTokenView getView() {
        return this.view;
    }

    /**
     * On subscription, the request is registered with the view and loading is turned on, which
     * moves the pager to page 1. An invalid reply returns to page 0 through showError with
     * internal true. A request error is shown with internal false.
     */
    private final void fetchTokenInfo(final String tokenAddress) {
        try {
            // This request is passed to the view's disposables, so onDestroy disposes it.
            this.tokenService.getTransferEvents(this.walletAddress, tokenAddress)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public final void accept(Disposable it) {
                    AddTokenView currentView = view;
                    currentView.addDisposable(it);
                    view.setLoading(true);
                }
            }).doOnNext(new Consumer<Triple<String, String, Integer>>() {
                @Override
                public final void accept(Triple<String, String, Integer> $dstr$tokenName$tokenSymbol$decimals) {
                    AppLogger.Companion.info("AddTokenPresenter > getTokenInfo > 104: " + $dstr$tokenName$tokenSymbol$decimals);
                    String tokenName = $dstr$tokenName$tokenSymbol$decimals.component1();
                    String tokenSymbol = $dstr$tokenName$tokenSymbol$decimals.component2();
                    int decimals = ((Number) $dstr$tokenName$tokenSymbol$decimals.component3()).intValue();

                    // A token needs a non-empty name and symbol and decimals of at least 0,
                    // otherwise it is rejected as invalid.
                    if (tokenName.length() == 0 || tokenSymbol.length() == 0 || decimals < 0) {
                        view.showError(new Exception("Invalid token"), true);
                        return;
                    }



                    // Both address fields take the entered address, and the chain id comes from
                    // the current network provider.
                    AccountTokenViewModel token = new AccountTokenViewModel(null);
                    token.setTokenName(tokenName);
                    token.setTokenSymbol(tokenSymbol);
                    token.setDecimals(decimals);
                    token.setChain(NetworkConfig.accessor.getProvider().getId());
                    token.setTokenSelected(true);
                    token.setCanWrap(false);
                    token.setAddress(tokenAddress);
                    token.setTokenAddress(tokenAddress);
                    token.setTokenImgUrl("https://assets.example/tokens/" + tokenAddress + ".png");
                    AddTokenPresenter.this.resolveTokenType(token);
                }
            }).doOnError(new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable it) {
                    AppLogger.Companion logger = AppLogger.Companion;
                    logger.info("HomePresenter > getTokenBalance: doOnError " + it.getLocalizedMessage());
                    // The error is cast to Exception before being shown with internal false.
                    AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(AddTokenPresenter.this.getView(), (Exception) it, false, 2, null);
                }
            }).onErrorReturn(ErrorTokenInfoFallback.INSTANCE).subscribe();

        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenPresenter > getTokenInfo > 97: " + error.getLocalizedMessage());

            AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(this.view, error, false, 2, null);
        }
    }

    /**
     * Replaces a failed token-info request with an empty name, an empty symbol and decimals -1.
     */
    static final class ErrorTokenInfoFallback<T, R> implements Function<Throwable, Triple<? extends String, ? extends String, ? extends Integer>> {
        public static final ErrorTokenInfoFallback INSTANCE = new ErrorTokenInfoFallback<>();

        @Override
        @NotNull
        public final Triple<String, String, Integer> apply(@NotNull Throwable it) {
            AppLogger.Companion.info("HomePresenter > getTokenBalance: onErrorReturn " + it.getLocalizedMessage());
            return new Triple<>("", "", -1);
        }
    }

    /**
     * Subclassing TypeToken keeps the generic element type at runtime for Gson.
     */
    public static final class TokenListTypeToken extends TypeToken<List<AccountTokenViewModel>> {
        TokenListTypeToken() {
        }
    }

    /**
     * The view is assigned first because the token service builder needs its context. The wallet
     * address and token service stay fixed for the presenter's life.
     */
    public AddTokenPresenter(@NotNull AddTokenView view) {
        this.view = view;
        WalletInteract walletInteract = new WalletInteract(null);
        this.walletAddress = walletInteract.getSelectedWalletAddress();
        new TomoBlackApi();
        MessageSignerBuilder builder = new MessageSignerBuilder();
        builder.setContext(this.view.getContext());

        builder.setNetwork(NetworkConfig.accessor.getProvider());
        this.tokenService = builder.buildTokenService();
        this.tokenStorage = new AccountTokenInteract();
    }
}
