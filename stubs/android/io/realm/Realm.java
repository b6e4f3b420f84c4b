/*
 * Stand-in for Realm Java (io.realm), whose library needs Android's native code and cannot run off a
 * device. Only the members the app calls. Objects live in memory, one store per database file, and
 * each committed write transaction saves the store as JSON to that file (the records the app keeps
 * there are already encrypted by the app itself). Every record is keyed by its "id" field.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm extends BaseRealm {
    private static final Gson GSON = new Gson();
    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call wraps the one store kept per file in a new instance with no thread check, where
     * Realm throws when an instance is used off the thread that opened it.
     */
    public static synchronized Realm getDefaultInstance() {
        if (context == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        RealmConfiguration config = defaultConfiguration != null ? defaultConfiguration : new RealmConfiguration.Builder().build();
        File file = new File(context.getFilesDir(), config.getName());
        Store store = STORES.get(file.getAbsolutePath());
        if (store == null) {
            store = new Store(file, config);
            STORES.put(file.getAbsolutePath(), store);
        }
        return new Realm(store);
    }

    /**
     * The rows are copied now, so these results miss later writes, unlike Realm's live results.
     */
    public <E> RealmQuery<E> where(Class<E> type) {
        synchronized (store) {
            List<E> rows = new ArrayList<>();
            for (Object row : store.table(type).values()) rows.add(type.cast(row));
            return new RealmQuery<>(this, rows);
        }
    }

    public void beginTransaction() {
        synchronized (store) {
            // The flag is shared by every instance of the file, so another thread's
            // beginTransaction throws here, where Realm blocks until the running write ends.
            if (store.inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
            store.inTransaction = true;
        }
    }

    public void commitTransaction() {
        synchronized (store) {
            checkInTransaction();
            store.inTransaction = false;
            store.save();
        }
    }

    public void cancelTransaction() {
        synchronized (store) {
            store.inTransaction = false;
            store.load();
        }
    }

    public boolean isInTransaction() {
        return store.inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
    }

    /** Runs on the calling thread: the stand-in has no background writer. */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    @SuppressWarnings("unchecked")
    public <E> E copyToRealmOrUpdate(E object) {
        synchronized (store) {
            checkInTransaction();
            E copy = (E) GSON.fromJson(GSON.toJson(object), object.getClass());
            store.table(object.getClass()).put(idOf(copy), copy);
            return copy;
        }
    }

    @SuppressWarnings("unchecked")
    public <E> E copyFromRealm(E object) {
        return (E) GSON.fromJson(GSON.toJson(object), object.getClass());
    }

    public void delete(Class<?> type) {
        synchronized (store) {
            checkInTransaction();
            store.table(type).clear();
        }
    }

    void remove(Object object) {
        synchronized (store) {
            checkInTransaction();
            store.table(object.getClass()).values().remove(object);
        }
    }

    /**
     * Does nothing here, while Realm's close releases the instance and any later use of it throws.
     */
    @Override
    public void close() {
    }

    private void checkInTransaction() {
        if (!store.inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }

    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "'");
    }

    private static String idOf(Object object) {
        return String.valueOf(fieldValue(object, "id"));
    }

    /** The records of one database file, by class name and id. */
    private static final class Store {
        final File file;
        final RealmConfiguration config;
        final Map<String, LinkedHashMap<String, Object>> tables = new HashMap<>();
        boolean inTransaction;

        Store(File file, RealmConfiguration config) {
            this.file = file;
            this.config = config;
            load();
        }

        LinkedHashMap<String, Object> table(Class<?> type) {
            return tables.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>());
        }

        void load() {
            tables.clear();
            if (!file.exists()) return;
            try {
                JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                long version = root.get("schemaVersion").getAsLong();
                // The migration's DynamicRealm is new and then dropped, so its schema changes keep
                // nothing, and since cancelTransaction reloads, the migration runs again until a
                // commit saves the new version.
                if (version < config.getSchemaVersion() && config.getMigration() != null) {
                    config.getMigration().migrate(new DynamicRealm(), version, config.getSchemaVersion());
                }
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("tables").entrySet()) {
                    Class<?> type = Class.forName(e.getKey());
                    LinkedHashMap<String, Object> rows = new LinkedHashMap<>();
                    for (JsonElement row : e.getValue().getAsJsonArray()) {
                        Object o = GSON.fromJson(row, type);
                        rows.put(idOf(o), o);
                    }
                    tables.put(e.getKey(), rows);
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }

        void save() {
            JsonObject root = new JsonObject();
            root.addProperty("schemaVersion", config.getSchemaVersion());
            JsonObject out = new JsonObject();
            for (Map.Entry<String, LinkedHashMap<String, Object>> e : tables.entrySet()) {
                JsonArray rows = new JsonArray();
                for (Object o : e.getValue().values()) rows.add(GSON.toJsonTree(o));
                out.add(e.getKey(), rows);
            }
            root.add("tables", out);
            try {
                Files.write(file.toPath(), GSON.toJson(root).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }

}
