/*
 * Exercises the token list and its add screen against the local chain. deployToken plants a token
 * straight into chain state by copying the ZPAY contract's code to a new address and writing one
 * holder balance. The tests then add tokens by typed or scanned address, or switch them off in the
 * list. Home's asset list is reopened afterwards to see which symbols remain. openAddToken is the
 * shared path from home through the list's menu to the add screen.
 */
package com.alrobex.wallet.ui.tokenList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;

import com.alrobex.wallet.ui.home.FromHome;
import com.alrobex.wallet.ui.qrCodeScan.QRDecodeActivity;
import com.alrobex.wallet.ui.tokenList.addToken.AddTokenActivity;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.gson.JsonArray;
import com.karumi.dexter.DexterActivity;
import com.alrobex.wallet.ui.home.HomeActivity;
import com.zoidpay.zoidpaywallet.R;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/** The wallet's token list, opened from home's asset list. */
@RunWith(RobolectricTestRunner.class)
public class TokenListActivityTest {
    @Test
    public void tokensSwitchedOffLeaveHome() throws Exception {
        FromHome wallet = FromHome.walletWith(0, 4);
        // an added token that the backend lists no price for
        String barley = deployToken(wallet.address, FromHome.COIN.multiply(BigInteger.valueOf(2)), "BRLY");
        AddTokenActivity add = openAddToken();
        ((EditText) add.findViewById(R.id.edtTokenAddress)).setText(barley);
        add.findViewById(R.id.btnAction).performClick();
        // The first click looks the address up, and the content view shows the planted balance of
        // 2 as "2 BRLY" once the chain answers.
        FromHome.waitUntil(() -> FromHome.shown(add.findViewById(R.id.contentView)).contains("2 BRLY"));
        add.findViewById(R.id.btnAction).performClick(); // confirm

        HomeActivity home = FromHome.open(HomeActivity.class);
        FromHome.waitUntil(() -> FromHome.shown(home.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("ZPAY", "BRLY")));
        FromHome.settle();
        FromHome.tap(home.findViewById(R.id.txtTokenList));
        TokenListActivity tokens = FromHome.next(TokenListActivity.class);
        for (String symbol : new String[]{"ZPAY", "BRLY"}) {
            FromHome.waitUntil(() -> FromHome.row(tokens.findViewById(R.id.recyclerView), symbol) != null);
            FromHome.tap(FromHome.row(tokens.findViewById(R.id.recyclerView), symbol).findViewById(R.id.btnToggleActive));
        }

        // A newly opened home reads the switched-off state; the native TOMO row stays while both
        // tokens are gone.
        View list = FromHome.open(HomeActivity.class).findViewById(R.id.recyclerView);
        FromHome.settle();
        assertTrue(FromHome.shown(list).contains("TOMO"));
        assertFalse(FromHome.shown(list).contains("ZPAY"));
        assertFalse(FromHome.shown(list).contains("BRLY"));
    }

    @Test
    public void aTokenScannedByItsAddressIsShownWithItsBalance() throws Exception {
        FromHome wallet = FromHome.walletWith(0, 0);
        String token = deployToken(wallet.address, FromHome.COIN.multiply(BigInteger.valueOf(6)), "ZPAY");
        AddTokenActivity add = openAddToken();

        FromHome.grantCamera();
        FromHome.tap(add.findViewById(R.id.scanTokenContract));
        // Reading the next started activity also consumes it, so the scanner's start-for-result is
        // taken separately below.
        Intent permission = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (permission != null) { // the permission library's own screen asks first
            Robolectric.buildActivity(DexterActivity.class, permission).setup();
            FromHome.idle();
        }
        // Throws a NullPointerException if the scan button started nothing for a result.
        Intent scanIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        QRDecodeActivity scanner = Robolectric.buildActivity(QRDecodeActivity.class, scanIntent).setup().get();
        // The scanner's listener gets the contract address as if the camera had decoded it, and
        // scanner then holds the result that receiveResult passes back to the add screen.
        listener(scanner).onQRCodeRead(token, new PointF[0]);
        shadowOf(add).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        add.findViewById(R.id.btnAction).performClick();

        FromHome.waitUntil(() -> FromHome.shown(add.findViewById(R.id.contentView)).contains("6 ZPAY"));
        add.findViewById(R.id.btnAction).performClick(); // confirm
        assertTrue(add.isFinishing());
    }

    @Test
    public void anAddressWithoutATokenIsRefused() throws Exception {
        FromHome.walletWith(0, 0);
        AddTokenActivity add = openAddToken();

        ((EditText) add.findViewById(R.id.edtTokenAddress)).setText("0x" + Keys.getAddress(Keys.createEcKeyPair()));
        add.findViewById(R.id.btnAction).performClick();

        // A new random address holds no contract code, so the lookup fails, shows txtError and
        // leaves the pager on its first page.
        FromHome.waitUntil(() -> add.findViewById(R.id.txtError).isShown());
        assertEquals(0, ((ViewPager) add.findViewById(R.id.viewPager)).getCurrentItem());
    }

    private static AddTokenActivity openAddToken() throws Exception {
        HomeActivity home = FromHome.open(HomeActivity.class);
        FromHome.waitUntil(() -> home.findViewById(R.id.txtTokenList) != null);
        FromHome.tap(home.findViewById(R.id.txtTokenList));
        TokenListActivity tokens = FromHome.next(TokenListActivity.class);
        shadowOf(tokens).clickMenuItem(R.id.action_add_new);
        return FromHome.next(AddTokenActivity.class);
    }

    /**
     * The token contract's code placed at a new address, with amount on holder (balanceOf is slot 1)
     * and a symbol of four letters in place of ZPAY's.
     */
    private static String deployToken(String holder, BigInteger amount, String symbol) throws Exception {
        // A fresh key pair supplies an address with no existing code or storage.
        String address = "0x" + Keys.getAddress(Keys.createEcKeyPair());
        JsonArray get = new JsonArray();
        get.add(FromHome.ZPAY);
        get.add("latest");
        JsonArray set = new JsonArray();
        set.add(address);
        // Swaps the hex of "ZPAY" for the new symbol everywhere in the bytecode; four letters keep
        // the byte length, so code offsets stay valid.
        set.add(FromHome.rpc("eth_getCode", get).getAsString().replace(Numeric.toHexStringNoPrefix("ZPAY".getBytes()), Numeric.toHexStringNoPrefix(symbol.getBytes())));
        FromHome.rpc("evm_setAccountCode", set);
        JsonArray key = new JsonArray();
        // Solidity keeps a mapping entry at keccak256 of the key word followed by the slot word,
        // here holder then slot 1.
        key.add("0x" + FromHome.word(holder) + FromHome.word(BigInteger.ONE));
        JsonArray store = new JsonArray();
        store.add(address);
        // web3_sha3 returns that Keccak-256 hash, which becomes the storage key for the amount.
        store.add(FromHome.rpc("web3_sha3", key).getAsString());
        store.add("0x" + FromHome.word(amount));
        FromHome.rpc("evm_setAccountStorageAt", store);
        FromHome.rpc("evm_mine", new JsonArray());
        return address;
    }

    private static QRCodeReaderView.OnQRCodeReadListener listener(QRDecodeActivity scanner) throws Exception {
        // Takes the scanner container's first child as the reader; unlike scan in
        // SendTokenActivityTest, only the first field of listener type is returned.
        QRCodeReaderView reader = (QRCodeReaderView) ((ViewGroup) scanner.findViewById(R.id.scannerContainer)).getChildAt(0);
        for (Field field : QRCodeReaderView.class.getDeclaredFields()) {
            if (field.getType() == QRCodeReaderView.OnQRCodeReadListener.class) {
                field.setAccessible(true);
                return (QRCodeReaderView.OnQRCodeReadListener) field.get(reader);
            }
        }
        // Fails the test when the view has no field of the listener type.
        throw new AssertionError("no listener");
    }



}
