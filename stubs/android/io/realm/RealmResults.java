/* Stand-in for Realm Java (io.realm): see Realm.java. */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes these rows from the database; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        for (E row : rows) realm.remove(row);
        boolean any = !rows.isEmpty();
        rows.clear();
        return any;
    }
}
