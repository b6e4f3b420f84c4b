/*
 * Builds JSON bodies for validator operations and posts them through APIEndPoint to a URL the
 * caller supplies. The staking methods (propose, resign, vote, unvote, withdraw) add an action
 * name next to the signer, amount, candidate and signed raw transaction they need.
 * sendSignedMessage and sendRawTransaction omit the action name. Every returned Observable runs
 * its request on the io scheduler and delivers results on the Android main thread. Nothing is sent
 * until the caller subscribes.
 */
package com.alrobex.wallet.service.networkApi.dynamicLink;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.network.NetworkConfig;
import app.network.retrofit.RetrofitProvider;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

import retrofit2.Retrofit;

public final class ValidatorActions {
    /**
     * Created once in the constructor and reused by every method.
     */
    private APIEndPoint apiEndPoint;

    public ValidatorActions() {
        // The base URL only matters for relative submit URLs, since each call passes its own URL
        // through @Url.
        Retrofit retrofit = RetrofitProvider.Companion.createRetrofit(NetworkConfig.accessor.getBaseUrl());
        this.apiEndPoint = retrofit.create(APIEndPoint.class);
    }

    @NotNull
    public final Observable<JsonElement> propose(@NotNull String submitURL, @NotNull String signer, @NotNull String coinbaseAddress, @NotNull String amount, @NotNull String rawTx) {
        JsonObject body = new JsonObject();
        body.addProperty("action", "propose");
        body.addProperty("signer", signer);
        body.addProperty("candidate", coinbaseAddress);
        body.addProperty("amount", amount);
        body.addProperty("rawTx", rawTx);
        // subscribeOn affects the upstream subscription wherever it sits in the chain, so the HTTP
        // call still runs on io even though observeOn comes first.
        Observable<JsonElement> observable = this.apiEndPoint.sendMessageReturnJson(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }

    @NotNull
    public final Observable<JsonElement> resign(@NotNull String submitURL, @NotNull String signer, @NotNull String coinbaseAddress, @NotNull String rawTx) {
        JsonObject body = new JsonObject();
        // Unlike propose, resign sends no amount field.
        body.addProperty("action", "resign");
        body.addProperty("signer", signer);
        body.addProperty("candidate", coinbaseAddress);
        body.addProperty("rawTx", rawTx);
        Observable<JsonElement> observable = this.apiEndPoint.sendMessageReturnJson(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }

    /**
     * Posts a signature over a message instead of a transaction, and returns the response body as
     * a raw String rather than parsed JSON.
     */
    @NotNull
    public final Observable<String> sendSignedMessage(@NotNull String submitURL, @NotNull String signer, @NotNull String message, @NotNull String signature) {
        JsonObject body = new JsonObject();
        body.addProperty("signer", signer);
        body.addProperty("message", message);
        body.addProperty("signature", signature);
        Observable<String> observable = this.apiEndPoint.sendMessage(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }

    @NotNull
    public final Observable<JsonElement> sendRawTransaction(@NotNull String submitURL, @NotNull String signer, @NotNull String rawTx) {
        // Sends only signer and rawTx, with no action key.
        JsonObject body = new JsonObject();
        body.addProperty("signer", signer);
        body.addProperty("rawTx", rawTx);
        Observable<JsonElement> observable = this.apiEndPoint.sendMessageReturnJson(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }

    @NotNull
    public final Observable<JsonElement> unvote(@NotNull String submitURL, @NotNull String signer, @NotNull String candidate, @NotNull String amount, @NotNull String rawTx) {
        JsonObject body = new JsonObject();
        // unvote and vote build identical bodies except for this action value.
        body.addProperty("action", "unvote");
        body.addProperty("signer", signer);
        body.addProperty("candidate", candidate);
        body.addProperty("amount", amount);
        body.addProperty("rawTx", rawTx);
        Observable<JsonElement> observable = this.apiEndPoint.sendMessageReturnJson(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }

    @NotNull
    public final Observable<JsonElement> vote(@NotNull String submitURL, @NotNull String signer, @NotNull String candidate, @NotNull String amount, @NotNull String rawTx) {
        JsonObject body = new JsonObject();
        body.addProperty("action", "vote");
        body.addProperty("signer", signer);
        body.addProperty("candidate", candidate);
        body.addProperty("amount", amount);
        body.addProperty("rawTx", rawTx);
        Observable<JsonElement> observable = this.apiEndPoint.sendMessageReturnJson(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }

    @NotNull
    public final Observable<JsonElement> withdraw(@NotNull String submitURL, @NotNull String signer, @NotNull String amount, @NotNull String rawTx) {
        JsonObject body = new JsonObject();
        // withdraw is the only staking action without a candidate field.
        body.addProperty("action", "withdraw");
        body.addProperty("signer", signer);
        body.addProperty("amount", amount);
        body.addProperty("rawTx", rawTx);
        Observable<JsonElement> observable = this.apiEndPoint.sendMessageReturnJson(submitURL, body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
        return observable;
    }
}
