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

	/**
	 * A scanned or deep-link code parsed by QRReaderUtil: (kind, name or address, parameters).
	 */
	void onQRReceived(@NotNull Triple<Integer, String, ? extends Map<String, String>> data);

	@Nullable
	SendTransactionViewModel getTokenInput();

	void hideProgress();
}
