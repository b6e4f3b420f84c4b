// Stand-in for trust.core.entity.Message of the web3 provider WebView library (not served): a sign
// request of the page, its payload, the page URL and the request id the answer goes back under.
package trust.core.entity;

public final class Message<V> {
    public final V value;
    public final String url;
    public final long leafPosition;

    public Message(V value, String url, long leafPosition) {
        this.value = value;
        this.url = url;
        this.leafPosition = leafPosition;
    }

    @Override
    public String toString() {
        return "Message(" + value + ", " + url + ", " + leafPosition + ")";
    }
}
