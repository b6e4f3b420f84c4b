/*
 * Splash presenter contract that also handles activity results the splash forwards to it.
 */
package com.alrobex.wallet.ui.splash;

import android.content.Intent;

import com.alrobex.wallet.base.contract.Lifecycle;

import org.jetbrains.annotations.Nullable;

public interface SplashPresenter extends Lifecycle {

	void onActivityResult(int i, int i2, @Nullable Intent intent);
}
