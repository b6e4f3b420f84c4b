/*
 * Checks TomoBlackApi's token, transaction, candidate, reward and error responses end to end:
 * state is created by sending transactions straight to the local chain over JSON-RPC, then read
 * through the backend running alongside it. Both servers are started once per class, call data is
 * built from 4-byte selectors and 32-byte words made by word, and the API's streams are read with
 * blockingFirst on the test thread.
 */
package com.alrobex.wallet.service.networkApi.tomoblackRestful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.wallet.util.AppPreferences;

import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.alrobex.wallet.model.pojo.reward.Reward;
import com.alrobex.wallet.model.pojo.token.TokenBalance;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigInteger;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.HttpException;

/** Runs against the backend stand-in of stubs/backend over the local chain of stubs/chain. */
@RunWith(RobolectricTestRunner.class)
public class TomoBlackApiTest {
    private static final String TOKEN = "0xe1a9a5fae06696d314994a9d6915c12a63ad055d";
    private static final String VALIDATOR = "0x0000000000000000000000000000000000000088";
    private static final String BASALT = "0x5b2e4d3c0e9f8a7b6c5d4e3f2a1b0c9d8e7f6a52";
    private static final String DELTA = "0x7d4a6f5e2a1b0c9d8e7f6a5b4c3d2e1f0a9b8c74";
    private static String rpcUrl;

    /**
     * Accounts reported by eth_accounts; each test sends from its own index, 0 to 3.
     */
    private JsonArray accounts;

    @BeforeClass
    public static void startServers() throws Exception {
        // Chain first, then backend, each required to exit 0, since the backend runs over the
        // chain.
        for (String script : new String[]{"stubs/chain/start.sh", "stubs/backend/start.sh"}) {
            assertEquals(0, new ProcessBuilder("bash", script).directory(new File(".")).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor());
        }
        rpcUrl = System.getProperty("app.rpc.url", "http://127.0.0.1:8545");
        // Only a missing backend URL is defaulted, so one given on the command line is kept.
        if (System.getProperty("app.backend.url") == null) System.setProperty("app.backend.url", "http://127.0.0.1:8600/");
    }

    @Before
    public void setUp() throws Exception {
        // Work scheduled on the Android main thread runs on the calling thread instead, so
        // blockingFirst returns without a running looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication());
        accounts = rpc("eth_accounts", new JsonArray()).getAsJsonArray();
    }

    @Test
    public void tokensOfAHolderComeFromTheChain() throws Exception {
        String holder = freshAddress();
        // Calls the token contract with a selector, the holder's address word and an amount word;
        // that amount must equal the 3000000000000000000 balance asserted below.
        send(account(0), TOKEN, "0", "0xa9059cbb" + word(holder) + word("0x29a2241af62c0000"));

        List<TokenBalance> tokens = new TomoBlackApi().getAccountAllTokens(holder, 1, 150).blockingFirst();

        assertEquals(1, tokens.size());
        assertEquals("ZPAY", tokens.get(0).getSymbol());
        assertEquals(TOKEN, tokens.get(0).getTokenAddress());
        assertEquals("3000000000000000000", tokens.get(0).getBalance());
        assertEquals(Integer.valueOf(18), tokens.get(0).getDecimals());
    }

    @Test
    public void transferShowsInTheRecipientsTransactions() throws Exception {
        String recipient = freshAddress();
        // Sends 10^18 wei with empty data; the backend is expected to report the amount as "1", in
        // whole coins, and the type as IN for the recipient.
        String hash = send(account(1), recipient, "0xde0b6b3a7640000", "0x");

        List<TransactionModel> items = new TomoBlackApi().getRawTransactionListV2(recipient, 1, 20, null).blockingFirst().getItems();

        assertEquals(1, items.size());
        assertEquals(hash, items.get(0).getHash());
        assertEquals("IN", items.get(0).getType());
        assertEquals("1", items.get(0).getAmount());
        assertEquals("SUCCESS", items.get(0).getStatus());
    }

    @Test
    public void candidatesAreSortedAndPaged() throws Exception {
        String voter = account(2);
        // Two votes from the same account, each carrying 10^19 wei and a candidate address word:
        // Basalt first, then Delta.
        send(voter, VALIDATOR, "0x8ac7230489e80000", "0x6dd7d8ea" + word(BASALT));
        send(voter, VALIDATOR, "0x8ac7230489e80000", "0x6dd7d8ea" + word(DELTA));
        // The voter queries below are given no address, so the voter is made the active wallet
        // first.
        AppPreferences.Companion.getInstance().setActiveWallet(voter);
        TomoBlackApi api = new TomoBlackApi();

        List<CandidateDetail> byName = api.getAllCandidates("name asc", null, 1).blockingFirst();
        // Each neighbouring pair must be in non-decreasing String order by name; an empty or
        // one-item list passes.
        for (int i = 1; i < byName.size(); i++) {
            assertTrue(byName.get(i - 1).getName().compareTo(byName.get(i).getName()) <= 0);
        }
        // Two single-item pages: Delta, the later vote, is expected first and Basalt second.
        List<CandidateDetail> first = api.getCandidatesByVoter(1, 1).blockingFirst();
        List<CandidateDetail> second = api.getCandidatesByVoter(2, 1).blockingFirst();
        assertEquals(DELTA, first.get(0).getAddress());
        assertEquals(BASALT, second.get(0).getAddress());
        assertTrue(new BigInteger(second.get(0).getVote().getCapacity()).signum() > 0);
    }

    @Test
    public void rewardsFollowTheVotersStake() throws Exception {
        String voter = account(3);
        send(voter, VALIDATOR, "0x8ac7230489e80000", "0x6dd7d8ea" + word(BASALT));
        AppPreferences.Companion.getInstance().setActiveWallet(voter);

        // Two rewards of Basalt are expected, newest epoch first and exactly one epoch apart.
        List<Reward> rewards = new TomoBlackApi().getRewardByAddress("EPOCH", 1, 2, BASALT).blockingFirst();

        assertEquals(2, rewards.size());
        assertEquals("Basalt", rewards.get(0).getCandidate().getName());
        assertEquals(rewards.get(1).getEpoch() + 1, rewards.get(0).getEpoch());
        assertTrue(rewards.get(0).getReward() > 0);
    }

    @Test
    public void unknownTransactionIsAnHttpError() {
        // A hash of 63 zeros then "1" that no transaction is expected to have; test() collects the
        // error and awaitDone waits at most 30 seconds.
        List<Throwable> errors = new TomoBlackApi().getRawTransactionDetail("0x" + word("0x1")).test()
                .awaitDone(30, TimeUnit.SECONDS).errors();

        assertEquals(1, errors.size());
        assertEquals(404, ((HttpException) errors.get(0)).code());
    }

    private String account(int index) {
        return accounts.get(index).getAsString();
    }

    private static String freshAddress() {
        // 32 hex digits of a random UUID plus 8 zeros give the 40 hex digits of an address, new on
        // every run, so counts for it start at zero.
        return "0x" + UUID.randomUUID().toString().replace("-", "") + "00000000";
    }

    private static String word(String hex) {
        // Drops the first two characters, reads the rest as hex and left-pads with zeros to 64
        // digits, e.g. "0x1" gives 63 zeros then "1"; longer values are not cut.
        return String.format("%64s", new BigInteger(hex.substring(2), 16).toString(16)).replace(' ', '0');
    }

    /** Sends a transaction from an account the chain holds the key of; returns its hash. */
    private static String send(String from, String to, String value, String data) throws Exception {
        JsonObject tx = new JsonObject();
        tx.addProperty("from", from);
        tx.addProperty("to", to);
        // JSON-RPC quantities are hex, so "0" is sent as "0x0"; the gas limit 0x30d40 is 200000.
        tx.addProperty("value", value.equals("0") ? "0x0" : value);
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
            // A node error becomes an AssertionError carrying the error object, so a failed send
            // fails the test at once; the response is closed by the try-with-resources.
            if (reply.has("error")) throw new AssertionError(reply.get("error").toString());
            return reply.get("result");
        }
    }
}
