package com.alrobex.wallet.ui.withdrawalsList;

import com.alrobex.wallet.model.pojo.reward.WithdrawData;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;

import app.candidate.detail.WithdrawListViewModel;
import app.wallet.core.util.AppLogger;
import app.wallet.interact.WalletInteract;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the active wallet's withdrawals page by page. Every request calls setLoading(true) before it
 * starts and setLoading(false) when it ends; a failed page is asked for again on the next load.
 */
public final class WithdrawalsPresenterImpl implements WithdrawalsPresenter {
    @NotNull
    private final WithdrawalsView view;
    private final WalletInteract repository = new WalletInteract(null);
    private final TomoBlackApi tomoApi = new TomoBlackApi();
    /** Page of the last request; the next load asks for the one after the last page that arrived. */
    private int page = 1;
    private int nextPage = 1;

    public WithdrawalsPresenterImpl(@NotNull WithdrawalsView view) {
        this.view = view;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void init() {
        reload();
    }

    @Override
    public void reload() {
        nextPage = 1;
        loadNextPage();
    }

    @Override
    public void loadNextPage() {
        page = nextPage;
        final int requested = page;
        view.setLoading(true);
        tomoApi.getWithdrawal(repository.getSelectedWalletAddress(), requested)
                .doOnSubscribe(view::addDisposable)
                .subscribe(new Consumer<List<WithdrawData>>() {
                    @Override
                    public void accept(List<WithdrawData> list) {
                        view.setLoading(false);
                        nextPage = requested + 1;
                        view.onResult(new WithdrawListViewModel(list).getItems());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        AppLogger.Companion.error(error);
                        view.setLoading(false);
                    }
                });
    }

    @Override
    public void dispose() {
    }

    @Override
    public void close() {
    }
}
