/*
 * Checks that a wallet imported from a private key is persisted: a fresh WalletInteract finds it
 * as the active and only wallet with its name and type, and WalletSecretInteract returns the same
 * key.
 */
package app.wallet.interact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrobex.wallet.model.pojo.wallet.TomoWallet;
import com.alrobex.wallet.model.pojo.wallet.WalletType;
import com.weldazo.w3jl.entity.W3JLWallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WalletInteractTest {
    private static final String ADDRESS = "0x2c7536E3605D9C16a7a3D7b1898e529396a65c23";
    private static final String KEY = "4c0883a69102937d6231471b5dbb6204fe5129617082792ae468d01a3f362318";

    @Test
    public void storedWalletAndSecretAreReadBackByANewStore() {
        W3JLWallet source = new W3JLWallet();
        source.setAddress(ADDRESS);
        source.setPrivateKey(KEY);
        source.setMnemonic("");
        source.setSource(W3JLWallet.Source.PRIVATE_KEY);
        // The importing store is discarded and everything below reads through new instances, so
        // only persisted state can satisfy the checks.
        new WalletInteract(null).importWalletFromSource(source, "Wallet 1", false, true, null);

        WalletInteract reopened = new WalletInteract(null);
        TomoWallet wallet = reopened.getActiveWallet(false);
        assertNotNull(wallet);
        assertEquals(ADDRESS, wallet.getAddress());
        assertEquals("Wallet 1", wallet.getWalletName());
        assertEquals(WalletType.PRIVATE_KEY, wallet.getCreateFrom());
        assertEquals(1, reopened.getAllWallets(false).size());

        AtomicReference<String> key = new AtomicReference<>();
        // The key is read right after this call, so the callback is expected to run before
        // getPrivateKey returns; onError turns any failure into a test failure.
        new WalletSecretInteract().getPrivateKey(ADDRESS, new com.alrobex.wallet.base.contract.Repository.Callback<StringBuilder>() {
            @Override
            public void onSuccess(StringBuilder data) {
                key.set(data.toString());
            }

            @Override
            public void onError(Exception error) {
                throw new AssertionError(error);
            }
        });
        // The key comes back without a 0x prefix, exactly as it was imported.
        assertEquals(KEY, key.get());
        assertTrue(new WalletSecretInteract().areAllPKeysPresent());
    }
}
