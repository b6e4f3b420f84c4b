/*
 * Adds Realm schema changes step by step, starting from the stored oldVersion and moving through
 * each later version in order, so a database at any earlier version gets every change after it.
 * Versions 1 to 3 need no schema work. Version 4 creates the AccountToken class, versions 5 to 7
 * each add one required field to it, and version 8 creates AccountToken2.
 */
package app.wallet.util;

import app.wallet.core.util.AppLogger;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import org.jetbrains.annotations.NotNull;

public final class RealmMigration implements io.realm.RealmMigration {

    // Upgrades the schema one version at a time until the newest layout is reached.
    @Override
    public void migrate(@NotNull DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // newVersion is only logged here; which steps run depends only on oldVersion.
        AppLogger.Companion.log("migrate: " + oldVersion + " - " + newVersion);
        long _oldVersion = oldVersion;
        // Each block moves _oldVersion up by one so the next check matches. For example,
        // oldVersion 6 adds metadata, then selected, then creates AccountToken2.
        if (_oldVersion == 1) {
            _oldVersion++;
        }
        if (_oldVersion == 2) {
            _oldVersion++;
        }
        if (_oldVersion == 3) {
            _oldVersion++;
        }
        if (_oldVersion == 4) {
            schema
                    .create("AccountToken")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("accountAddress", String.class, FieldAttribute.REQUIRED)
                    .addField("tokenName", String.class, FieldAttribute.REQUIRED)
                    .addField("tokenAddress", String.class, FieldAttribute.REQUIRED)
                    .addField("accountLastBalance", String.class, FieldAttribute.REQUIRED);
            _oldVersion++;
        }

        if (_oldVersion == 5) {
            RealmObjectSchema accountToken = schema.get("AccountToken");
            // If AccountToken is not in the schema, the field is skipped, but the version still
            // goes up so later steps still run.
            if (accountToken != null) {
                accountToken.addField("chainId", Integer.TYPE, FieldAttribute.REQUIRED);
            }
            _oldVersion++;
        }

        if (_oldVersion == 6) {
            RealmObjectSchema accountToken = schema.get("AccountToken");
            if (accountToken != null) {
                accountToken.addField("metadata", String.class, FieldAttribute.REQUIRED);
            }
            _oldVersion++;
        }

        if (_oldVersion == 7) {
            RealmObjectSchema accountToken = schema.get("AccountToken");
            if (accountToken != null) {
                accountToken.addField("selected", Boolean.TYPE, FieldAttribute.REQUIRED);
            }
            _oldVersion++;
        }

        // This is the last step, so _oldVersion is not increased here.
        if (_oldVersion == 8) {
            schema
                    .create("AccountToken2")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("accountAddress", String.class, FieldAttribute.REQUIRED)
                    .addField("data", String.class, FieldAttribute.REQUIRED);
        }
    }
}
