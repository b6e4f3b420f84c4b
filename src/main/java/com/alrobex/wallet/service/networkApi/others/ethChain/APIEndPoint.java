package com.alrobex.wallet.service.networkApi.others.ethChain;

import g.c.n_2;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.GET;

/**
 * The body comes back as an untyped Object, so callers pick out the gas price fields themselves.
 */
public interface APIEndPoint {
    @GET("gasPriceOracle")
    @NotNull
    n_2<Object> getEthGasPrice();
}
