package com.alrobex.wallet.ui.tomomaster.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chain.service.MessageSignerBuilder;
import app.chain.service.TransactionCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldazo.w3jl.service.MasterNodeRepository;

import java.io.File;
import java.math.BigInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class UnvoteWithdrawTest {
    private static final String BASALT = "0x5b2e4d3c0e9f8a7b6c5d4e3f2a1b0c9d8e7f6a52";
    private static final BigInteger TEN = new BigInteger("10000000000000000000");
    private static final BigInteger GAS_PRICE = BigInteger.valueOf(20000000000L);

    @BeforeClass
    public static void startServers() throws Exception {
        for (String script : new String[]{"stubs/chain/start.sh", "stubs/backend/start.sh"}) {
            assertEquals(0, new ProcessBuilder("bash", script).directory(new File(".")).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor());
        }
        if (System.getProperty("app.backend.url") == null) System.setProperty("app.backend.url", "http://127.0.0.1:8600/");
    }

    @Test
    public void anUnvotedStakeIsReturnedByTheWithdrawal() throws Exception {
        Credentials voter = Credentials.create(Keys.createEcKeyPair());
        String key = voter.getEcKeyPair().getPrivateKey().toString(16);
        String from = rpc("eth_accounts", "[]").getAsJsonArray().get(0).getAsString();
        mined(rpc("eth_sendTransaction", "[{\"from\":\"" + from + "\",\"to\":\"" + voter.getAddress() + "\",\"value\":\"0x56bc75e2d63100000\"}]").getAsString());
        MasterNodeRepository repository = new MessageSignerBuilder().buildRepository();
        String[] hash = new String[1];
        TransactionCallback sent = new TransactionCallback() {
            @Override public void onSuccess(String txId) { hash[0] = txId; }
            @Override public void onError(Exception e) { throw new AssertionError(e); }
        };
        repository.sendTokenFrom(key, BASALT, TEN, GAS_PRICE, BigInteger.valueOf(300000), sent);
        mined(hash[0]);
        repository.sendToken(key, BASALT, TEN, GAS_PRICE, BigInteger.valueOf(300000), sent);
        mined(hash[0]);
        BigInteger before = balance(voter.getAddress());

        // The withdrawal as the withdrawals list hands it to the withdraw screen.
        JsonObject entry = call("http://127.0.0.1:8600/api/withdrawals/" + voter.getAddress(), null).getAsJsonArray().get(0).getAsJsonObject();
        repository.withdraw(key, entry.get("blockNumber").getAsBigInteger(), entry.get("index").getAsBigInteger(), GAS_PRICE, BigInteger.valueOf(300000), sent);
        JsonObject receipt = mined(hash[0]);
        BigInteger fee = new BigInteger(receipt.get("gasUsed").getAsString().substring(2), 16).multiply(GAS_PRICE);
        assertEquals(before.add(TEN).subtract(fee), balance(voter.getAddress()));
    }

    private static BigInteger balance(String address) throws Exception {
        return new BigInteger(rpc("eth_getBalance", "[\"" + address + "\",\"latest\"]").getAsString().substring(2), 16);
    }

    private static JsonObject mined(String hash) throws Exception {
        for (int i = 0; i < 100; i++) {
            JsonElement receipt = rpc("eth_getTransactionReceipt", "[\"" + hash + "\"]");
            if (receipt != null && !receipt.isJsonNull()) {
                assertTrue(receipt.toString(), receipt.getAsJsonObject().get("status").getAsString().equals("0x1"));
                return receipt.getAsJsonObject();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not mined: " + hash);
    }

    private static JsonElement rpc(String method, String params) throws Exception {
        JsonObject answer = call("http://127.0.0.1:8545", "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + params + "}").getAsJsonObject();
        if (answer.has("error")) throw new AssertionError(answer.get("error").toString());
        return answer.get("result");
    }

    private static JsonElement call(String url, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        if (json != null) request.post(RequestBody.create(json, MediaType.get("application/json")));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string());
        }
    }
}
