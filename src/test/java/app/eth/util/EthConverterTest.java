/*
 * Checks that hexToBigInteger reads a hex wei amount in full when it exceeds the range of a long.
 */
package app.eth.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class EthConverterTest {

    @Test
    public void hexAmountAbove2To63WeiIsRead() {
        // 10 coins = 10^19 wei, past Long.MAX_VALUE
        assertEquals(BigInteger.TEN.pow(19), EthConverter.INSTANCE.hexToBigInteger("0x8ac7230489e80000"));
    }
}
