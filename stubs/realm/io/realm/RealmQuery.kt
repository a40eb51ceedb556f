// Stands in for Realm Java's RealmQuery: equality conditions on field values over the stored objects of one class.
package io.realm

import java.util.Date

class RealmQuery<E : RealmModel> internal constructor(private val clazz: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()

    fun equalTo(fieldName: String, value: String?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Boolean?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Byte?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: ByteArray?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Double?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Float?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Int?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Long?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Short?) = where(fieldName, value)
    fun equalTo(fieldName: String, value: Date?) = where(fieldName, value)

    fun findAll(): RealmResults<E> = RealmResults(Realm.objects(clazz).filter { item -> conditions.all { it(item) } })

    fun findFirst(): E? = findAll().firstOrNull()

    // Numbers compare by value whatever their boxed type (an Int field matches a Long value), as in Realm.
    private fun where(fieldName: String, value: Any?) = apply {
        // A wrong field name throws only when findAll meets a stored object, so an empty class
        // passes; Realm Java throws at equalTo.
        conditions.add { item ->
            val field = Realm.fieldValue(item, fieldName)
            when {
                field is ByteArray && value is ByteArray -> field.contentEquals(value)
                field is Number && value is Number -> field.toDouble() == value.toDouble()
                else -> field == value
            }
        }
    }
}
