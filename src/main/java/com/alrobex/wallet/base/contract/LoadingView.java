/*
 * Contract for a view that shows loading, supplies a Context and receives a typed result.
 */
package com.alrobex.wallet.base.contract;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public interface LoadingView<T> {

    void setLoading(boolean loading);

    @NotNull
    Context getContext();

    void onResult(T result);
}
