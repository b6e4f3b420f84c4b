package com.alrobex.wallet.service.networkApi.walletTestnet;

import g.c.w;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * This is a POST with no body; the address in the path is its only input.
 */
public interface APIEndpoint {
    @POST("wallets/reward/{address}")
    @NotNull
    w<Object> requestTomo(@Path("address") @NotNull String address);
}
