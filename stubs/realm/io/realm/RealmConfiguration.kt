// Stands in for Realm Java's RealmConfiguration: the settings that the in-memory Realm reads.
package io.realm

class RealmConfiguration private constructor(
    val schemaVersion: Long,
    val deleteRealmIfMigrationNeeded: Boolean,
    val allowWritesOnUiThread: Boolean
) {
    /**
     * Realm Java's default name too, though nothing is written here.
     */
    val realmFileName: String get() = "default.realm"

    class Builder {
        private var schemaVersion = 0L
        private var deleteRealmIfMigrationNeeded = false
        private var allowWritesOnUiThread = false

        fun schemaVersion(version: Long) = apply { schemaVersion = version }
        fun deleteRealmIfMigrationNeeded() = apply { deleteRealmIfMigrationNeeded = true }
        fun allowWritesOnUiThread(allow: Boolean) = apply { allowWritesOnUiThread = allow }
        fun build() = RealmConfiguration(schemaVersion, deleteRealmIfMigrationNeeded, allowWritesOnUiThread)
    }
}
