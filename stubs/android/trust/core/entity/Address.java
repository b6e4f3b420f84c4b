// Stand-in for trust.core.entity.Address of the web3 provider WebView library (not served): an
// account address as the page wrote it.
package trust.core.entity;

public final class Address {
    public static final Address EMPTY = new Address("");

    private final String value;

    public Address(String value) {
        this.value = value == null ? "" : value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Address && ((Address) other).value.equalsIgnoreCase(value);
    }

    @Override
    public int hashCode() {
        return value.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
