/*
 * Callbacks the splash presenter uses to open onboarding or to hand over a loaded wallet.
 */
package com.alrobex.wallet.ui.splash;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import org.jetbrains.annotations.NotNull;

public interface SplashView extends LoadingView<TomoWallet> {

	void navigateNext();

	void onWalletLoaded(@NotNull TomoWallet tomoWallet);
}
