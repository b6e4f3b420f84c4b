/*
 * RxJava consumer that does nothing with each JSON response. FCMService passes its shared instance
 * to doOnNext.
 */
package com.alrobex.wallet.service.fcm;

import com.google.gson.JsonElement;

import io.reactivex.functions.Consumer;

final class ResponseIgnorer<T> implements Consumer<JsonElement> {
    public static final ResponseIgnorer instance = new ResponseIgnorer();

    @Override
    public final void accept(JsonElement it) {
    }

    ResponseIgnorer() {
    }
}
