package com.alrobex.wallet.ui.home;

import app.candidate.detail.AccountTokenViewModel;
import app.candidate.detail.HomeRewardViewModel;
import app.candidate.detail.WithdrawListViewModel;
import app.home.asset.cell.HomeHeaderCell;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.application.ApplicationItem;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import g.c.c0.b;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives loaded home data. Wallet and token list arrive together as a pair, so the tokens always
 * belong to the wallet shown.
 */
public interface HomeDataView extends LoadingView<Object> {
   void showWalletTokensUpdate(@NotNull Pair<TomoWallet, ? extends List<AccountTokenViewModel>> walletTokens);

   void showWalletInfo(@NotNull HomeRewardViewModel walletInfo);

   void showWalletTokens(@NotNull Pair<TomoWallet, ? extends List<AccountTokenViewModel>> walletTokens);

   void showTransactions(@NotNull List<TransactionModel> transactions);

   void showAppList(@NotNull List<ApplicationItem> applications);

   void showApplications(@NotNull List<ApplicationItem> applications);

   void showBalance(@NotNull WithdrawListViewModel balance);

   /**
    * The header model may be null, so implementations must cope with no header.
    */
   void showUpdate(@Nullable HomeHeaderCell.HomeHeaderViewModel header);

   void hideRefresh();

   void setRefreshing2(boolean refreshing);

   void addDisposable(@NotNull b disposable);

   /**
    * Errors arrive as Exception objects, not as display text.
    */
   void showError(@NotNull Exception error);
}
