package com.alrobex.wallet.ui.masterNodeDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.wallet.util.AppPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import app.home.asset.cell.HomeLabelCell;
import app.home.asset.cell.RewardChartCell;
import app.home.asset.cell.YourVoteCell;

import com.jaychang.srv.SimpleRecyclerView;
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
import org.robolectric.shadows.ShadowToast;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class MasternodeDetailActivityTest {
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
    public void dashboardShowsTheVotesThenTheRewardChart() throws Exception {
        // A new account, so votes left on the shared chain by other runs do not count.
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
        send(voter, VALIDATOR, "0x8ac7230489e80000", vote(BASALT));
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).setActiveWallet(voter);

        MasternodeDetailActivity activity = Robolectric.buildActivity(MasternodeDetailActivity.class).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 200 && list.getItemCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getCell(0) instanceof HomeLabelCell);
        assertTrue(list.getCell(1) instanceof YourVoteCell);
        assertTrue(list.getCell(2) instanceof RewardChartCell);
        for (int i = 0; i < 20 && list.getChildCount() < 3; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getChildCount() >= 3);
        // The chart cell draws without the error toast of its catch.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static String vote(String candidate) {
        return "0x6dd7d8ea" + String.format("%64s", new BigInteger(candidate.substring(2), 16).toString(16)).replace(' ', '0');
    }

    private static void send(String from, String to, String value, String data) throws Exception {
        JsonObject tx = new JsonObject();
        tx.addProperty("from", from);
        tx.addProperty("to", to);
        tx.addProperty("value", value);
        tx.addProperty("data", data);
        tx.addProperty("gas", "0x30d40");
        JsonArray params = new JsonArray();
        params.add(tx);
        rpc("eth_sendTransaction", params);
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
