/*
 * Declares the display callbacks of a home screen: wallet-paired token lists, rewards,
 * transactions, app lists, withdrawals and a header, plus hooks for refresh, a menu badge, errors
 * and Rx subscriptions.
 */
package com.alrobex.wallet.ui.home;

import app.candidate.detail.AccountTokenViewModel;
import app.candidate.detail.HomeRewardViewModel;
import app.candidate.detail.WithdrawListViewModel;
import app.home.asset.cell.HomeHeaderCell;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import io.reactivex.disposables.Disposable;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HomeDataView extends LoadingView<Object> {
   /**
    * The pair carries the wallet together with its tokens, so one call delivers both;
    * showWrappedTokens takes the same shape.
    */
   void showTokens(@NotNull Pair<TomoWallet, ? extends List<AccountTokenViewModel>> walletTokens);

   void showReward(@NotNull HomeRewardViewModel walletInfo);

   void showWrappedTokens(@NotNull Pair<TomoWallet, ? extends List<AccountTokenViewModel>> walletTokens);

   void showTransactions(@NotNull List<TransactionModel> transactions);

   void showDapps(@NotNull List<ApplicationItem> applications);

   void showBookmarks(@NotNull List<ApplicationItem> applications);

   void showWithdrawals(@NotNull WithdrawListViewModel balance);

   /**
    * The only nullable parameter in this interface, so implementations must handle a null header.
    */
   void showHeader(@Nullable HomeHeaderCell.HomeHeaderViewModel header);

   void hideRefresh();

   void showMenuBadge(boolean refreshing);

   void addDisposable(@NotNull Disposable disposable);

   void showError(@NotNull Exception error);
}
