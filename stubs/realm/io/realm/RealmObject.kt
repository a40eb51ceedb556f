// Stands in for Realm Java's RealmModel and RealmObject: the base types of the stored model classes.
package io.realm

interface RealmModel

/**
 * Has none of Realm Java's methods, such as isValid or deleteFromRealm.
 */
abstract class RealmObject : RealmModel
