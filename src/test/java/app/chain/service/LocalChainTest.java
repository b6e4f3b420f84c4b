/*
 * Exercises the client, signer and token service built by MessageSignerBuilder against a live
 * local node: a value transfer, a refused transfer, bytes32 call encoding and a token transfer.
 * The node is started once per class by a shell script, and each test derives its sending key from
 * the phrase shared with MessageSignerTest, so that phrase's account must hold both coins and
 * tokens on the node. Results arrive through a TransactionCallback that stores either the hash or
 * the exception in an AtomicReference.
 */
package app.chain.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.network.NetworkConfig;
import app.wallet.util.AppPreferences;

import com.weldazo.w3jl.entity.NetworkProvider;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Triple;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/** Runs against the local chain of stubs/chain, started here when it is not running yet. */
@RunWith(RobolectricTestRunner.class)
public class LocalChainTest {
    private static final String TOKEN = "0xe1a9a5fae06696d314994a9d6915c12a63ad055d";
    /**
     * With the 21000 gas limit of a plain transfer, this price gives a fee of 250000000 × 21000 =
     * 5250000000000 wei.
     */
    private static final BigInteger GAS_PRICE = BigInteger.valueOf(250000000L);

    private MessageSignerBuilder builder;
    private String privateKey;
    private String address;

    @BeforeClass
    public static void startChain() throws Exception {
        // Output is discarded and only the exit code is checked; the script must return 0 whether
        // it starts the node or finds one running.
        Process start = new ProcessBuilder("bash", "stubs/chain/start.sh").directory(new File(".")).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).redirectError(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
        assertEquals(0, start.waitFor());
        // The RPC URL is only defaulted, so a value given as a system property on the command line
        // is kept.
        if (System.getProperty(NetworkProvider.RPC_URL_PROPERTY) == null) {
            System.setProperty(NetworkProvider.RPC_URL_PROPERTY, "http://127.0.0.1:8545");
        }
    }

    @Before
    public void setUp() throws Exception {
        AppPreferences.Companion.init(RuntimeEnvironment.getApplication());
        builder = new MessageSignerBuilder().setContext(RuntimeEnvironment.getApplication()).setNetwork(NetworkConfig.accessor.getProvider());
        // Derived without a passphrase, so the sender's key and address are the same on every run.
        privateKey = builder.buildSigner().createWalletFromMnemonic(MessageSignerTest.PHRASE, null).blockingGet().getPrivateKey();
        address = Credentials.create(privateKey).getAddress();
    }

    @Test
    public void signedTransferMovesTheAmount() throws Exception {
        EthereumClient client = builder.buildClient();
        String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        BigInteger before = client.getAccountBalance(address, null).blockingGet();
        BigInteger amount = new BigInteger("1500000000000000000");
        AtomicReference<Object> result = new AtomicReference<>();

        // The result is read right after this call, so the test relies on the callback having run
        // before submitTransaction returns; otherwise result.get() is null and getClass() throws.
        client.submitTransaction(privateKey, to, amount, GAS_PRICE, BigInteger.valueOf(21000), null, callback(result));

        assertEquals(String.class, result.get().getClass());
        assertEquals(amount, client.getAccountBalance(to, null).blockingGet());
        // The balance check expects the whole 21000 gas limit to be charged, so the sender loses
        // the amount plus 5250000000000 wei.
        BigInteger fee = GAS_PRICE.multiply(BigInteger.valueOf(21000));
        assertEquals(before.subtract(amount).subtract(fee), client.getAccountBalance(address, null).blockingGet());
    }

    @Test
    public void aTransferTheNodeRefusesReportsAnError() throws Exception {
        // A freshly generated key, padded to 64 hex digits, whose account has received nothing on
        // the node, so the send is expected to end in onError.
        String emptyKey = Numeric.toHexStringNoPrefixZeroPadded(Keys.createEcKeyPair().getPrivateKey(), 64);
        AtomicReference<Object> result = new AtomicReference<>();

        builder.buildClient().submitTransaction(emptyKey, address, BigInteger.ONE, GAS_PRICE, BigInteger.valueOf(21000), null, callback(result));

        assertTrue(result.get() instanceof Exception);
    }

    @Test
    public void aBytes32ArgumentGivenInHexIsEncodedAsItsBytes() {
        String word = Numeric.toHexStringNoPrefixZeroPadded(BigInteger.TEN, 64);

        String call = builder.buildClient().encodeFunctionCall("claim", Collections.singletonList(new Triple<>("id", "bytes32", "0x" + word)));

        // Skips "0x" and the 8 hex digits of the function selector; what remains must be exactly
        // the 64-digit word, the hex argument encoded as 32 raw bytes, here 63 zeros then "a".
        assertEquals(word, call.substring(10));
    }

    @Test
    public void tokenBalanceFollowsATransfer() throws Exception {
        TokenService tokens = builder.buildTokenService();
        String to = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        BigInteger amount = new BigInteger("2500000000000000000");
        AtomicReference<Object> result = new AtomicReference<>();

        tokens.transferTokenContract(TOKEN, address, to, privateKey, amount, GAS_PRICE, BigInteger.valueOf(60000), callback(result));

        assertEquals(String.class, result.get().getClass());
        // The recipient is new, so its balance equals the amount sent, compared as the raw integer
        // without decimal scaling.
        assertEquals(new BigDecimal(amount), tokens.getTokenBalance(to, TOKEN).blockingGet());
    }

    private static TransactionCallback callback(AtomicReference<Object> result) {
        return new TransactionCallback() {
            @Override
            public void onSuccess(String hash) {
                result.set(hash);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        };
    }
}
