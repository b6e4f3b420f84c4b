// Stand-in for trust.core.entity.Transaction of the web3 provider WebView library (not served): an
// eth_sendTransaction request of the page; absent numbers are null (gasLimit 0), the request id the
// answer goes back under is leafPosition.
package trust.core.entity;

import java.math.BigInteger;

public final class Transaction {
    public final Address recipient;
    public final Address contract;
    public final BigInteger value;
    public final BigInteger gasPrice;
    public final long gasLimit;
    public final long nonce;
    public final String payload;
    public final long leafPosition;

    public Transaction(Address recipient, Address contract, BigInteger value, BigInteger gasPrice,
                       long gasLimit, long nonce, String payload, long leafPosition) {
        this.recipient = recipient;
        this.contract = contract;
        this.value = value;
        this.gasPrice = gasPrice;
        this.gasLimit = gasLimit;
        this.nonce = nonce;
        this.payload = payload;
        this.leafPosition = leafPosition;
    }

    @Override
    public String toString() {
        return "Transaction(to=" + recipient + ", value=" + value + ", gasPrice=" + gasPrice
                + ", gasLimit=" + gasLimit + ", data=" + payload + ", id=" + leafPosition + ")";
    }
}
