// Stands in for Realm Java's RealmList: a model's list of child objects, here a plain list.
package io.realm

class RealmList<E> : ArrayList<E>() {
    /**
     * Realm Java throws here for a RealmList no Realm manages.
     */
    fun sort(fieldName: String): RealmResults<E> = sort(fieldName, Sort.ASCENDING)

    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> = RealmResults(sortedByField(this, fieldName, sortOrder))
}

// Realm puts nulls first in an ascending sort.
internal fun <E> sortedByField(items: List<E>, fieldName: String, sortOrder: Sort): List<E> {
    val comparator = compareBy<E> { Realm.fieldValue(it as Any, fieldName) as Comparable<*>? }
    return items.sortedWith(if (sortOrder == Sort.ASCENDING) comparator else comparator.reversed())
}
