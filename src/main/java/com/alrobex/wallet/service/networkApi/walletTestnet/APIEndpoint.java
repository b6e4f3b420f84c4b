/*
 * Retrofit service with one bodiless POST to wallets/reward/{address}, emitting the untyped
 * response once through an RxJava Single.
 */
package com.alrobex.wallet.service.networkApi.walletTestnet;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface APIEndpoint {
    @POST("wallets/reward/{address}")
    @NotNull
    Single<Object> requestTomo(@Path("address") @NotNull String address);
}
