package com.alrobex.wallet.ui.sendToken;

import app.candidate.detail.SendTransactionViewModel;

import com.alrobex.wallet.base.contract.Lifecycle;

import java.util.Map;

import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View contract for sending a token; getTokenInput may return null, so callers must handle a
 * missing input.
 */
public interface SendTokenView extends Lifecycle {

	void showErrorResult(@NotNull Triple<Integer, String, ? extends Map<String, String>> errorResult);

	@Nullable
	SendTransactionViewModel getTokenInput();

	void hideProgress();
}
