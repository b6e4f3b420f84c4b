/*
 * Contract for the token list presenter: it exposes the listed wallet and its name, and reacts
 * when the cell at a position is toggled.
 */
package com.alrobex.wallet.ui.tokenList;

import com.alrobex.wallet.base.contract.Lifecycle;
import com.alrobex.wallet.model.pojo.wallet.TomoWallet;

import app.candidate.detail.AccountTokenViewModel;

import org.jetbrains.annotations.NotNull;

public interface TokenListPresenter extends Lifecycle {

	@NotNull
	TomoWallet getWallet();

	void onCellClick(int i, @NotNull AccountTokenViewModel accountTokenViewModel);

	@NotNull
	String getWalletName();
}
