/*
 * Loads the screen's data and hands it to AllCandidateView as a fixed chain. onRefresh loads
 * withdrawals, showWithdrawals calls loadTopCandidates, and appendCandidates calls
 * loadCandidatePage; after that, paging goes on through the view's load-more listener. Results
 * arrive on an io thread, and the view moves its UI work to the main thread. Each subscription is
 * registered with the view so that a reload or destroy cancels it. pageIndex and sortOrder are the
 * only state; setSort takes effect on the next page request.
 */
package com.alrobex.wallet.ui.candidateList.allCandidate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.model.pojo.reward.WithdrawData;
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi;

import app.candidate.detail.TokenSortViewModel.SortType;
import app.candidate.detail.WithdrawListViewModel;
import app.wallet.interact.WalletInteract;
import app.wallet.core.util.AppLogger;


import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class AllCandidatePresenterImpl implements AllCandidatePresenter
{
    @NotNull
    private AllCandidateView view;
    /**
     * Number of the next page to request; it is 1 after construction and after onRefresh.
     */
    private int pageIndex;
    private final WalletInteract repository;
    private final TomoBlackApi tomoApi;
    private SortType sortOrder;

    @NotNull
    public final AllCandidateView getView() {
        return view;
    }

    /**
     * The three Lifecycle hooks have empty bodies.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void init() {
    }

    @Override
    public void close() {
    }

    @Override
    public void onRefresh() {
        // pageIndex is logged before and after the reset to 1.
        AppLogger.Companion.debug("onViewRefresh: " + pageIndex);
        pageIndex = 1;
        AppLogger.Companion.debug("onViewRefresh: " + pageIndex);
        loadWithdrawals();
    }

    @Override
    public void setSort(@NotNull final SortType sortOrder) {
        this.sortOrder = sortOrder;
    }

    @NotNull
    @Override
    public SortType getSort() {
        return sortOrder;
    }

    /**
     * Requests page 1 with no sort string and the selected wallet address. onErrorReturn sits
     * upstream of doOnNext, so an error becomes an empty list that still reaches appendCandidates,
     * and the chain continues to loadCandidatePage.
     */
    @Override
    public void loadTopCandidates() {
        view.setLoading(true);
        // subscribeOn(mainThread) and observeOn(io) make the doOnNext callbacks run on an io
        // thread.
        tomoApi.getAllCandidates((String)null, repository.getSelectedWalletAddress(), 1).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(final Disposable disposable) {
                // Registering with the view lets the activity's reload or destroy cancel this
                // request.
                view.addDisposable(disposable);
            }
        }).onErrorReturn(new Function<Throwable, List<CandidateDetail>>() {
            @Override
            @NotNull
            public final ArrayList<CandidateDetail> apply(@NotNull final Throwable t) {
                AppLogger.Companion.error(t);
                view.setLoading(false);
                return new ArrayList<>();
            }
        }).doOnNext(new Consumer<List<CandidateDetail>>() {
            @Override
            public final void accept(final List<CandidateDetail> list) {
                view.setLoading(false);

                final AllCandidateView view = AllCandidatePresenterImpl.this.view;
                view.appendCandidates(list);
            }
        }).doOnComplete(EmptyActionOne.INSTANCE).subscribe();
    }

    public void loadWithdrawals() {
        view.setLoading(true);
        // As in loadTopCandidates, an error turns into an empty list, so showWithdrawals still
        // runs and the chain goes on.
        tomoApi.getWithdrawal(repository.getSelectedWalletAddress(), 1).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(final Disposable disposable) {
                view.addDisposable(disposable);
            }
        }).onErrorReturn(new Function<Throwable, List<WithdrawData>>() {
            @Override
            @NotNull
            public final ArrayList<WithdrawData> apply(@NotNull final Throwable t) {
                AppLogger.Companion.error(t);
                view.setLoading(false);
                return new ArrayList<>();
            }
        }).doOnNext(new Consumer<List<WithdrawData>>() {
            @Override
            public final void accept(final List<WithdrawData> list) {
                view.setLoading(false);
                // Keeps at most three entries. For example, five withdrawals become entries 0 to
                // 2, while two stay as they are; subList is a view backed by the received list.
                final List<WithdrawData> subList = (list.size() > 3) ? list.subList(0, 3) : list;
                final WithdrawListViewModel withdrawListViewModel = new WithdrawListViewModel(subList);
                AllCandidatePresenterImpl.this.getView().showWithdrawals(withdrawListViewModel);
            }
        }).doOnComplete(EmptyActionTwo.INSTANCE).subscribe();
    }

    @Override
    public void loadCandidatePage() {
        view.setLoading(true);
        AppLogger.Companion.debug("getCandidates: " + sortOrder + ' ' + pageIndex);
        Observable<List<CandidateDetail>> stream2;
        // VOTE sends the wallet address with no sort string. The other orders send a sort
        // expression and no address.
        switch (sortOrder) {
            default: {
                throw new NoWhenBranchMatchedException();
            }
            case VOTE: {
                stream2 = tomoApi.getAllCandidates(null, repository.getSelectedWalletAddress(), pageIndex);
                break;
            }
            case NAME: {
                stream2 = tomoApi.getAllCandidates("name asc", null, pageIndex);
                break;
            }
            case CAP_DESC: {
                stream2 = tomoApi.getAllCandidates("capacity desc", null, pageIndex);
                break;
            }
            case CAP_ASC: {
                stream2 = tomoApi.getAllCandidates("capacity asc", null, pageIndex);
                break;
            }
        }
        // onErrorReturn comes after doOnNext, so on an error the empty list skips showCandidates
        // and the increment. setLoading(false) then turns load-more back on for the same
        // pageIndex.
        stream2.subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public final void accept(final Disposable disposable) {
                view.addDisposable(disposable);
            }
        }).doOnNext(new Consumer<List<CandidateDetail>>() {
            @Override
            public final void accept(final List<CandidateDetail> list) {
                view.setLoading(false);

                final AllCandidateView view = AllCandidatePresenterImpl.this.view;
                view.showCandidates(list, pageIndex);
                // Advances only after a page arrived, so showCandidates gets the index before the
                // increment and a failed page is asked for again. For example, the first page
                // after a refresh shows as page 1, then pageIndex becomes 2.
                ++pageIndex;
            }
        }).onErrorReturn(new Function<Throwable, List<CandidateDetail>>() {
            @Override
            @NotNull
            public final ArrayList<CandidateDetail> apply(@NotNull final Throwable t) {
                AppLogger.Companion.error(t);
                view.setLoading(false);
                return new ArrayList<>();
            }
        }).subscribe();
    }

    /**
     * Builds its own API and WalletInteract instances. Paging starts at 1, and capacity descending
     * is the initial sort order.
     */
    public AllCandidatePresenterImpl(@NotNull final AllCandidateView view) {
        this.view = view;
        this.pageIndex = 1;
        this.tomoApi = new TomoBlackApi();
        this.repository = new WalletInteract(null);
        this.sortOrder = SortType.CAP_DESC;
    }
}
