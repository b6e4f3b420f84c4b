package com.alrobex.wallet.ui.home;

import app.candidate.detail.AccountTokenViewModel;

import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Callers read the current wallet, network name and token lists through these getters, which must
 * never return null.
 */
public interface HomeView extends Lifecycle {
   void selectTab(int tab);

   void refreshWallet();

   @NotNull
   TomoWallet getWallet();

   @NotNull
   String getNetworkName();

   @NotNull
   List<AccountTokenViewModel> getTokens();

   @NotNull
   List<AccountTokenViewModel> getTokenBalances();

   void showLoading();
}
