/*
 * Contract for the send-token dialog screen. Its controller uses it to move the user through the
 * transfer form, camera scanning, text input, summary, confirmation and error states. It extends
 * LoadingView with String results and takes RxJava Disposables for the view to hold. The nested
 * DefaultArgs helpers fill in omitted arguments from a bit mask and then call the matching
 * interface method on the view they are given.
 */
package com.alrobex.wallet.ui.sendToken;

import app.candidate.detail.RawTransactionViewModel;
import app.navigation.SendTokenNavigator;

import com.alrobex.wallet.base.contract.LoadingView;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SendTokenDialogView extends LoadingView<String> {

	void showTransferDialog(@NotNull String walletName, @Nullable String address, @Nullable String amount, @Nullable String privateKey, @Nullable String gasPrice);

	void showCameraFragment(int action);

	void hideCamera();

	void showInputFragment(@NotNull String s);

	void showSummary(@NotNull Map<String, String> dataMap);

	void showConfirmation(@NotNull String rawTx, @NotNull String from, @NotNull String to);

	void showError(@NotNull RawTransactionViewModel rawTransactionViewModel);

	void showTransaction(@NotNull String tokenName, @NotNull Map<String, String> dataMap);

	void showDetails(@NotNull Map<String, String> dataMapForConfirmation);

	void showTokenList(@NotNull Map<String, String> tokenNameList);

	void showWalletError(@NotNull RawTransactionViewModel rawTransactionViewModel);

	void addDisposable(@NotNull Disposable disposables);

	/**
	 * Static helpers that take the target view as their first argument. In the mask, bit 0 marks
	 * the first value as omitted, so the default replaces whatever was passed.
	 */
	final class DefaultArgs {

		/**
		 * With bit 0 set, the navigator's default mode (type three) replaces i (mask 1 ignores i, mask 0 keeps
		 * it); a non-null last argument always throws.
		 */
		public static void showCameraFragment(SendTokenDialogView sendTokenDialogView, int i, int i2, Object obj) {
			if (obj != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showCameraFragment");
			}
			sendTokenDialogView.showCameraFragment((i2 & 1) != 0 ? SendTokenNavigator.launcher.getTypeThree() : i);
		}

		/**
		 * With bit 0 of i set, str is dropped and an empty string is passed instead; for example,
		 * mask 1 with "abc" shows an empty input. A non-null last argument throws before anything
		 * is shown.
		 */
		public static void showInputFragment(SendTokenDialogView sendTokenDialogView, String str, int i, Object obj) {
			if (obj != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showInputFragment");
			}
			if ((i & 1) != 0) {
				str = "";
			}
			sendTokenDialogView.showInputFragment(str);
		}
	}
}
