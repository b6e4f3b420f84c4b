/*
 * Retrofit interface whose calls all take the target URL per call through @Url, so each request
 * goes wherever the caller says. The POST bodies are JSON objects, and the GET pages notifications
 * by page and limit.
 */
package com.alrobex.wallet.service.networkApi.dynamicLink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.notification.NotificationResponse;

import io.reactivex.Observable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public abstract interface APIEndPoint {

    /**
     * Returns the raw response as a String, whereas sendMessageReturnJson returns it parsed as
     * JSON.
     */
    @POST
    @NotNull
    public abstract Observable<String> sendMessage(@Url @NotNull String url, @Body @NotNull JsonObject body);

    @POST
    @NotNull
    public abstract Observable<JsonElement> sendMessageReturnJson(@Url @NotNull String url, @Body @NotNull JsonObject body);

    @GET
    @NotNull
    public abstract Observable<List<NotificationResponse>> getAllNotifications(@Url @NotNull String url, @Query("page") int page, @Query("limit") int limit);
}
