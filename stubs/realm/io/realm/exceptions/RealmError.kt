// Stands in for Realm Java's RealmError: an unrecoverable failure of the Realm store.
package io.realm.exceptions

class RealmError(message: String?) : Error(message)
