package jp.co.synorio.digipriphotobook.commonUtil

/**
 * Thrown by IosRealm.getInstance when Realm cannot be opened; the Realm error is its cause.
 */
class RealmCreationFailedError(message: String, cause: Throwable) : Exception(message, cause)
