/*
 * Singleton one-argument function that turns a token row into a label of its name and selected
 * flag.
 */
package com.alrobex.wallet.ui.tokenList;

import app.candidate.detail.AccountTokenViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class AssetLabelFormatter extends Lambda<String> implements Function1<AccountTokenViewModel, String> {
	public static final AssetLabelFormatter INSTANCE = new AssetLabelFormatter();

	AssetLabelFormatter() {
		super(1);
	}

	@Override
	@NotNull
	public final String invoke(@NotNull AccountTokenViewModel t) {
		// For a token named ABC that is selected, this yields "ABC: true".
		return t.getTokenName() + ": " + t.isTokenSelected();
	}
}
