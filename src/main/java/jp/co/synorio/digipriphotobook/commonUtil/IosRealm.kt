/*
 * Wraps Realm setup and one cached instance in a companion object. init must run first to register
 * the default configuration. getInstance then opens the default Realm once and reuses it until
 * close clears the cache.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmError

abstract class IosRealm {
    companion object{

        var realmObject: Realm? = null

        fun getInstance(): Realm{
            if (realmObject == null) {
                try {
                    realmObject = Realm.getDefaultInstance()
                } catch (error: RealmError) {
                    // A RealmError on open is rethrown as RealmCreationFailedError. realmObject
                    // stays null, so a later call tries again.
                    throw RealmCreationFailedError("Realmの容量不足のエラー", error)
                }
            }
            return realmObject!!
        }

        fun close(){
            realmObject?.close()
            realmObject = null
        }

        fun init(context: Context) {
            Realm.init(context)
            // The schema version follows Config.masterVersion. If a migration would be needed, the
            // existing Realm data is deleted instead of migrated.
            Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .schemaVersion(Config.masterVersion.toLong())
                .deleteRealmIfMigrationNeeded()
                .build())
        }
    }
}
