/*
 * Declares the operations behind a home screen: switching network by tab index, refreshing,
 * showing loading, and reading the current wallet, network name and cached token and wrapped-token
 * lists, none of which may be null.
 */
package com.alrobex.wallet.ui.home;

import app.candidate.detail.AccountTokenViewModel;

import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HomeView extends Lifecycle {
   void onNetworkSwitched(int tab);

   void refresh();

   @NotNull
   TomoWallet getCurrentWallet();

   @NotNull
   String getNetworkName();

   @NotNull
   List<AccountTokenViewModel> getCachedTokens();

   @NotNull
   List<AccountTokenViewModel> getCachedWrappedTokens();

   void showLoading();
}
