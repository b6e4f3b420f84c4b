/*
 * RxJava error handler that swaps any Throwable for an empty JsonObject, so onErrorReturn ends the
 * stream with that value instead of an error. FCMService shares the single instance.
 */
package com.alrobex.wallet.service.fcm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class ErrorFallback<T, R> implements Function<Throwable, JsonElement> {
    public static final ErrorFallback instance = new ErrorFallback();

    @Override
    @NotNull
    public final JsonObject apply(@NotNull Throwable it) {
        return new JsonObject();
    }

    ErrorFallback() {
    }
}
