package com.alrobex.wallet.service.networkApi.dynamicLink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.notification.NotificationResponse;

import g.c.n_2;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public abstract interface APIEndPoint {

    @POST
    @NotNull
    public abstract n_2<String> sendMessage(@Url @NotNull String url, @Body @NotNull JsonObject body);

    @POST
    @NotNull
    public abstract n_2<JsonElement> sendMessageReturnJson(@Url @NotNull String url, @Body @NotNull JsonObject body);

    /**
     * page and limit are sent as query parameters.
     */
    @GET
    @NotNull
    public abstract n_2<List<NotificationResponse>> getAllNotifications(@Url @NotNull String url, @Query("page") int page, @Query("limit") int limit);
}
