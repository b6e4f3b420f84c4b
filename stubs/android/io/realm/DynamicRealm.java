/* Stand-in for Realm Java (io.realm): see Realm.java. Records are schemaless JSON here, so a migration only updates this bookkeeping. */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
