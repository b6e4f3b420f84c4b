/* Stand-in for Realm Java (io.realm): see Realm.java. */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final Map<String, Class<?>> fields = new LinkedHashMap<>();

    /**
     * The attributes are ignored here, while Realm applies them to the new field.
     */
    public RealmObjectSchema addField(String name, Class<?> type, FieldAttribute... attributes) {
        if (fields.containsKey(name)) throw new IllegalArgumentException("Field already exists: " + name);
        fields.put(name, type);
        return this;
    }
}
