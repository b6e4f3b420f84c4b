package app.wallet.util

import io.realm.RealmConfiguration

class RealmConfigProvider {
    companion object {

        /**
         * Creates the Realm configuration, encrypted with a key derived from the device ID.
         */
        fun createRealmConfiguration(): RealmConfiguration {
            return RealmConfiguration.Builder()
                    .name("tomo-wallet.realm")
                    .schemaVersion(AppConstants.INSTANCE.decimalDigits.toLong())
                    .migration(RealmMigration())
                    .encryptionKey(getRealmKey().toByteArray())
                    .build()
        }

        // Realm needs a 64-byte key: cut or pad the device id to 64 characters
        private fun getRealmKey(): String {
            var deviceId = DeviceUtil.getDeviceId()
            if (deviceId.length > 64) {
                deviceId = deviceId.substring(0, 64)
            } else if (deviceId.length < 64) {
                while (deviceId.length < 64) {
                    deviceId += "0"
                }
            }

            return deviceId
        }
    }
}
