// Stand-in for trust.core.entity.TypedData of the web3 provider WebView library (not served): one
// named, typed entry of a typed-data sign request.
package trust.core.entity;

public final class TypedData {
    public final String name;
    public final String type;
    public final Object value;

    public TypedData(String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
