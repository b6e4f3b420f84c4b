/*
 * Declares a generic store that reads one object by an optional key and cache id, and creates or
 * updates objects. Create and update report their outcome through an optional callback with
 * success data or an error. The nested static helpers let callers leave out trailing arguments: a
 * bit mask says which arguments become null before the call is forwarded to the given repository.
 */
package com.alrobex.wallet.base.contract;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Repository<T> {

    @Nullable
    T readSingle(@Nullable String pk, @Nullable Long staticCacheUid);

    void create(T object, @Nullable Callback<T> callback);

    void update(T object, int value, @NotNull Object object2, @Nullable Callback<T> callback);

    /**
     * Receives either the resulting object or the exception that stopped the operation.
     */
    public interface Callback<R> {

        void onSuccess(R data);

        void onError(@NotNull Exception error);
    }

    public final static class RepositoryDefaultsKt {

        /**
         * Only bit 2 of i is checked; it replaces the callback with null. A non-null trailing
         * object throws UnsupportedOperationException before create is called.
         */
        public static void createWithDefaults(Repository repository, Object obj, Repository.Callback callback, int i, Object object) {
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: create");
            }
            if ((i & 2) != 0) {
                callback = null;
            }
            repository.create(obj, callback);
        }

        public static Object readSingleWithDefaults(Repository repository, String str, Long l, int i, Object object) {
            if (object != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: readSingle");
            }
            // Bit 1 nulls the key and bit 2 nulls the cache id, e.g. i = 3 calls readSingle(null,
            // null) and i = 2 keeps str but drops l.
            return repository.readSingle((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : l);
        }

        public static void updateWithDefaults(Repository repository, Object obj, int i, Object object, Repository.Callback callback, int i2, Object object2) {
            if (object2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: update");
            }
            // Only bit 8 of i2 is checked; it replaces the callback with null, while obj, i and
            // object are forwarded as given.
            if ((i2 & 8) != 0) {
                callback = null;
            }
            repository.update(obj, i, object, callback);
        }
    }
}
