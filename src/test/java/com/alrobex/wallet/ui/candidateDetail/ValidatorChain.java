package com.alrobex.wallet.ui.candidateDetail;

import static org.junit.Assert.assertEquals;

import app.wallet.util.AppPreferences;

import com.alrobex.wallet.ui.home.FromHome;
import com.google.gson.JsonArray;

import java.io.File;
import java.math.BigInteger;

import org.robolectric.RuntimeEnvironment;

/**
 * The local chain of stubs/chain with the backend stand-in of stubs/backend over it, and voters
 * whose keys the chain holds; calls go through FromHome's rpc.
 */
public final class ValidatorChain {
    public static final String VALIDATOR = "0x0000000000000000000000000000000000000088";
    public static final String BASALT = "0x5b2e4d3c0e9f8a7b6c5d4e3f2a1b0c9d8e7f6a52";
    public static final BigInteger STAKE = FromHome.COIN.multiply(BigInteger.TEN);

    private ValidatorChain() {
    }

    public static void start() throws Exception {
        for (String script : new String[]{"stubs/chain/start.sh", "stubs/backend/start.sh"}) {
            assertEquals(0, new ProcessBuilder("bash", script).directory(new File(".")).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start().waitFor());
        }
        if (System.getProperty("app.backend.url") == null) System.setProperty("app.backend.url", "http://127.0.0.1:8600/");
    }

    /** A new account, so votes left on the shared chain by other runs do not count: funded with 100 coins and made the active wallet. */
    public static String newVoter() throws Exception {
        JsonArray password = new JsonArray();
        password.add("nodes");
        String voter = FromHome.rpc("personal_newAccount", password).getAsString();
        JsonArray unlock = new JsonArray();
        unlock.add(voter);
        unlock.add("nodes");
        unlock.add(0);
        FromHome.rpc("personal_unlockAccount", unlock);
        FromHome.send(FromHome.account(0), voter, FromHome.COIN.multiply(BigInteger.valueOf(100)), "0x");
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication()).setActiveWallet(voter);
        return voter;
    }

    /** Sends the voter's vote of STAKE for the candidate to the validator contract; returns its hash. */
    public static String vote(String voter, String candidate) throws Exception {
        return FromHome.send(voter, VALIDATOR, STAKE, "0x6dd7d8ea" + FromHome.word(candidate));
    }
}
