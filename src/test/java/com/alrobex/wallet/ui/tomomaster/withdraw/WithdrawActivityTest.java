package com.alrobex.wallet.ui.tomomaster.withdraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.wallet.util.AppPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.content.Intent;

import android.view.View;
import android.widget.TextView;


import com.zoidpay.zoidpaywallet.R;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {
    private static String rpcUrl;

    @BeforeClass
    public static void startServers() throws Exception {
        for (String script : new String[]{"stubs/chain/start.sh", "stubs/backend/start.sh"}) {
            assertEquals(0, new ProcessBuilder("bash", script).directory(new File(".")).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor());
        }
        rpcUrl = System.getProperty("app.rpc.url", "http://127.0.0.1:8545");
        if (System.getProperty("app.backend.url") == null) System.setProperty("app.backend.url", "http://127.0.0.1:8600/");
    }

    @Test
    public void aSentWithdrawalIsFollowedUntilItsReceiptAndShownAsDone() throws Exception {
        JsonArray password = new JsonArray();
        password.add("nodes");
        String voter = rpc("personal_newAccount", password).getAsString();
        JsonArray unlock = new JsonArray();
        unlock.add(voter);
        unlock.add("nodes");
        unlock.add(0);
        rpc("personal_unlockAccount", unlock);
        String funder = rpc("eth_accounts", new JsonArray()).getAsJsonArray().get(0).getAsString();
        send(funder, voter, "0x56bc75e2d63100000", "0x");
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).setActiveWallet(voter);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class)
                .putExtra("ARGS_MODEL", "{\"address\":\"" + voter + "\",\"blockNumber\":1,\"index\":0,\"capacity\":\"10000000000000000000\"}");
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm step hands the hash of the sent withdrawal to the host, which follows its receipt.
        activity.onTransactionSent(send(voter, funder, "0x1", "0x"));
        View done = activity.findViewById(R.id.containerSignMsgSuccess);
        for (int i = 0; i < 200 && done.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(activity.getString(R.string.withdraw_successfull),
                ((TextView) activity.findViewById(R.id.txtMessageDone)).getText().toString());
    }

    private static String send(String from, String to, String value, String data) throws Exception {
        JsonObject tx = new JsonObject();
        tx.addProperty("from", from);
        tx.addProperty("to", to);
        tx.addProperty("value", value);
        tx.addProperty("data", data);
        tx.addProperty("gas", "0x30d40");
        JsonArray params = new JsonArray();
        params.add(tx);
        return rpc("eth_sendTransaction", params).getAsString();
    }

    private static com.google.gson.JsonElement rpc(String method, JsonArray params) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("jsonrpc", "2.0");
        body.addProperty("id", 1);
        body.addProperty("method", method);
        body.add("params", params);
        Request request = new Request.Builder().url(rpcUrl)
                .post(RequestBody.create(body.toString(), MediaType.get("application/json"))).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (reply.has("error")) throw new AssertionError(reply.get("error").toString());
            return reply.get("result");
        }
    }
}
