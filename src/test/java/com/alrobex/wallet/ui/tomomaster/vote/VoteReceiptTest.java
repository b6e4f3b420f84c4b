package com.alrobex.wallet.ui.tomomaster.vote;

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

import java.math.BigDecimal;

import com.zoidpay.zoidpaywallet.R;

import java.io.File;
import java.math.BigInteger;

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
public class VoteReceiptTest {
    private static final String VALIDATOR = "0x0000000000000000000000000000000000000088";
    private static final String BASALT = "0x5b2e4d3c0e9f8a7b6c5d4e3f2a1b0c9d8e7f6a52";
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
    public void aSentVoteIsFollowedUntilItsReceiptAndShownAsDone() throws Exception {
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

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteMasterNodeActivity.class)
                .putExtra("ARGS_MODEL", "{\"address\":\"" + BASALT + "\",\"name\":\"Basalt\"}")
                .putExtra("ARGS_TYPE", 1);
        VoteMasterNodeActivity activity = Robolectric.buildActivity(VoteMasterNodeActivity.class, intent).setup().get();
        activity.onAmountSelected("10", new BigDecimal("10000000000000000000"));
        shadowOf(Looper.getMainLooper()).idle();

        // The confirm step hands the hash of the sent vote to the host, which follows its receipt.
        activity.onTransactionHash(send(voter, VALIDATOR, "0x8ac7230489e80000", vote(BASALT)));
        View done = activity.findViewById(R.id.containerSignMsgSuccess);
        for (int i = 0; i < 200 && done.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals(activity.getString(R.string.vote) + " " + activity.getString(R.string.successfull),
                ((TextView) activity.findViewById(R.id.txtMessageDone)).getText().toString());
    }

    private static String vote(String candidate) {
        return "0x6dd7d8ea" + String.format("%64s", new BigInteger(candidate.substring(2), 16).toString(16)).replace(' ', '0');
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
