// Stands in for Realm Java's @PrimaryKey: the in-memory Realm refuses a second object with the same value.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
