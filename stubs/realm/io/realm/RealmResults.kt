// Stands in for Realm Java's RealmResults: the objects that a query found, in store order unless sorted.
package io.realm

/**
 * A copy fixed at query time; Realm Java's results update live.
 */
class RealmResults<E> internal constructor(items: List<E>) : ArrayList<E>(items) {
    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> = RealmResults(sortedByField(this, fieldName, sortOrder))
}
