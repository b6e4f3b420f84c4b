/* Stand-in for Realm Java (io.realm): see Realm.java. Conditions are ANDed; not() negates the next one. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RealmQuery<E> {
    private final Realm realm;
    private List<E> rows;
    private boolean negateNext;

    RealmQuery(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String field, String value, Case casing) {
        return filter(field, value, casing, false);
    }

    public RealmQuery<E> beginsWith(String field, String value) {
        return filter(field, value, Case.SENSITIVE, true);
    }

    /**
     * Unlike Realm, a field name is checked only when a row is read, and a field of any type
     * matches by its toString, where Realm throws for unknown or non-String fields.
     */
    private RealmQuery<E> filter(String field, String value, Case casing, boolean prefix) {
        boolean negate = negateNext;
        negateNext = false;
        List<E> kept = new ArrayList<>();
        for (E row : rows) {
            Object v = Realm.fieldValue(row, field);
            boolean match = false;
            if (v != null && value != null) {
                String a = casing == Case.INSENSITIVE ? v.toString().toLowerCase(Locale.ROOT) : v.toString();
                String b = casing == Case.INSENSITIVE ? value.toLowerCase(Locale.ROOT) : value;
                match = prefix ? a.startsWith(b) : a.equals(b);
            } else if (!prefix) {
                match = v == value;
            }
            if (match != negate) kept.add(row);
        }
        rows = kept;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, rows);
    }

    public E findFirst() {
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return rows.size();
    }
}
