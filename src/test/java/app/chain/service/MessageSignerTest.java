/*
 * Checks a MessageSigner built without a network: a wallet restored from a phrase must have the
 * address web3j derives independently, new phrases must have 12 words, and a typed-data signature
 * must recover to the signing key's address.
 */
package app.chain.service;

import static org.junit.Assert.assertEquals;

import com.weldazo.w3jl.entity.W3JLWallet;

import java.math.BigInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.web3j.crypto.Bip32ECKeyPair;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.Keys;
import org.web3j.crypto.MnemonicUtils;
import org.web3j.crypto.Sign;
import org.web3j.crypto.StructuredDataEncoder;
import org.web3j.utils.Numeric;

@RunWith(RobolectricTestRunner.class)
public class MessageSignerTest {
    static final String PHRASE = "myth like bonus scare over problem client lizard pioneer submit female collect";

    private final MessageSigner signer = new MessageSignerBuilder().setContext(RuntimeEnvironment.getApplication()).buildSigner();

    @Test
    public void walletFromPhraseHasTheAddressOfAnotherDerivation() throws Exception {
        W3JLWallet wallet = signer.createWalletFromMnemonic(PHRASE, null).blockingGet();

        Bip32ECKeyPair master = Bip32ECKeyPair.generateKeyPair(MnemonicUtils.generateSeed(PHRASE, ""));
        int hardened = Bip32ECKeyPair.HARDENED_BIT;
        // Path m/44'/889'/0'/0/0: the first three indexes are hardened by OR-ing in HARDENED_BIT,
        // the last two are not, and the seed uses an empty passphrase to match the null passed
        // above.
        Bip32ECKeyPair key = Bip32ECKeyPair.deriveKeyPair(master, new int[] {44 | hardened, 889 | hardened, hardened, 0, 0});
        assertEquals(Credentials.create(key).getAddress(), wallet.getAddress());
        assertEquals(12, signer.generateMnemonic().split(" ").length);
    }

    @Test
    public void typedDataSignatureRecoversTheSigner() throws Exception {
        String key = "0x4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";
        String typedData = "{\"types\":{\"EIP712Domain\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"chainId\",\"type\":\"uint256\"}],"
                + "\"Mail\":[{\"name\":\"contents\",\"type\":\"string\"}]},\"primaryType\":\"Mail\","
                + "\"domain\":{\"name\":\"Test\",\"chainId\":88},\"message\":{\"contents\":\"Hello\"}}";

        // The signature is the third element of the result; without its prefix it is 130 hex
        // digits laid out as r (0–64), s (64–128), then v.
        String signature = Numeric.cleanHexPrefix(signer.signStructuredMessage(key, typedData).getThird());

        byte[] hash = new StructuredDataEncoder(typedData).hashStructuredData();
        // SignatureData takes v, r, s in that order, so the slices are passed out of their textual
        // order.
        Sign.SignatureData data = new Sign.SignatureData(Numeric.hexStringToByteArray(signature.substring(128)),
                Numeric.hexStringToByteArray(signature.substring(0, 64)), Numeric.hexStringToByteArray(signature.substring(64, 128)));
        // The hash is computed independently of the signer, so recovery yields the signer's key
        // only if the signer hashed the typed data the same EIP-712 way.
        BigInteger publicKey = Sign.signedMessageHashToKey(hash, data);
        assertEquals(Credentials.create(key).getAddress(), "0x" + Keys.getAddress(publicKey));
    }
}
