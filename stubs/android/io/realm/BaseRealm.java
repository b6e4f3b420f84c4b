/* Stand-in for Realm Java (io.realm): see Realm.java. */
package io.realm;

import java.io.Closeable;

public abstract class BaseRealm implements Closeable {
    @Override
    public abstract void close();
}
