/*
 * RxJava error mapper that drops any Throwable and yields an empty JsonObject, so a failed call
 * still ends with a value instead of an error.
 */
package com.alrobex.wallet.ui.advanceSetting.switchNetwork;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class EmptyJsonOnErrorMapper implements Function<Throwable, JsonElement> {
    public static final EmptyJsonOnErrorMapper INSTANCE = new EmptyJsonOnErrorMapper();

    EmptyJsonOnErrorMapper() {
    }

    @Override
    @NotNull
    public final JsonObject apply(@NotNull Throwable error) {
        // A new object is made for each error, and the error itself is discarded.
        return new JsonObject();
    }
}
