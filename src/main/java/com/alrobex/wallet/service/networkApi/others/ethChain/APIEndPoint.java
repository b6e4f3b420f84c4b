/*
 * Retrofit service with a single GET to the gasPriceOracle path, emitting the parsed body as an
 * untyped Object.
 */
package com.alrobex.wallet.service.networkApi.others.ethChain;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;

public interface APIEndPoint {
    @GET("gasPriceOracle")
    @NotNull
    Observable<Object> getEthGasPrice();
}
