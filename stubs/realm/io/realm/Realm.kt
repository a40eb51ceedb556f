// Stands in for Realm Java (io.realm.Realm): an in-memory store of model objects, one per process, with only the
// members that the app calls. Objects are kept per class in the order they were created.
package io.realm

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType

class Realm private constructor() {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private var closed = false

    fun close() {
        closed = true
    }

    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(clazz)
    }

    // The store is copied first; if the block throws, the copy is put back and the exception goes on to the caller.
    fun executeTransaction(transaction: Transaction) {
        checkOpen()
        // The flag is shared by all instances and threads, so a write begun elsewhere makes this
        // throw; Realm Java makes the second writer wait.
        check(!inTransaction) { "The Realm is already in a write transaction" }
        val snapshot = LinkedHashMap(store.mapValues { it.value.toMutableList() })
        inTransaction = true
        try {
            transaction.execute(this)
        } catch (e: Throwable) {
            store.clear()
            store.putAll(snapshot)
            throw e
        } finally {
            inTransaction = false
        }
    }

    fun deleteAll() {
        checkWrite()
        store.clear()
    }

    fun <E : RealmModel> createObjectFromJson(clazz: Class<E>, json: String): E {
        checkWrite()
        return create(clazz, JSONObject(json))
    }

    private fun checkOpen() = check(!closed) { "This Realm instance has already been closed" }

    private fun checkWrite() {
        checkOpen()
        check(inTransaction) { "Changing Realm data can only be done from inside a transaction." }
    }

    // JSON keys are the model's field names; keys without a field are ignored, fields without a key keep their defaults.
    private fun <E> create(clazz: Class<E>, json: JSONObject): E {
        val obj = clazz.getDeclaredConstructor().newInstance()
        for (key in json.keys()) {
            val field = field(clazz, key) ?: continue
            field.set(obj, value(field, json, key))
        }
        val primaryKey = clazz.declaredFields.firstOrNull { it.isAnnotationPresent(io.realm.annotations.PrimaryKey::class.java) }
        if (primaryKey != null) {
            primaryKey.isAccessible = true
            val id = primaryKey.get(obj)
            require(objects(clazz).none { primaryKey.get(it) == id }) { "Primary key value already exists: $id (${clazz.simpleName})" }
        }
        store.getOrPut(clazz) { mutableListOf() }.add(obj as Any)
        // The stored object itself is returned, so later field changes reach the store outside any
        // transaction; Realm Java returns a managed object whose setters throw there.
        return obj
    }

    private fun value(field: Field, json: JSONObject, key: String): Any? {
        val type = field.type
        if (json.isNull(key)) {
            require(!type.isPrimitive) { "Trying to set non-nullable field '$key' to null." }
            return if (RealmList::class.java.isAssignableFrom(type)) RealmList<Any>() else null
        }
        return when {
            type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> json.getInt(key)
            type == Long::class.javaPrimitiveType || type == Long::class.javaObjectType -> json.getLong(key)
            type == Float::class.javaPrimitiveType || type == Float::class.javaObjectType -> json.getDouble(key).toFloat()
            type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> json.getDouble(key)
            type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> json.getBoolean(key)
            type == String::class.java -> json.getString(key)
            RealmList::class.java.isAssignableFrom(type) -> {
                val itemClass = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*>
                val array: JSONArray = json.getJSONArray(key)
                RealmList<Any>().apply { for (i in 0 until array.length()) add(create(itemClass, array.getJSONObject(i)) as Any) }
            }
            RealmModel::class.java.isAssignableFrom(type) -> create(type, json.getJSONObject(key))
            else -> throw IllegalArgumentException("Unsupported type ${type.name} of field '$key'")
        }
    }

    companion object {
        private val store = LinkedHashMap<Class<*>, MutableList<Any>>()
        private var inTransaction = false
        private var initialized = false
        private var defaultConfiguration: RealmConfiguration? = null
        private var storedSchemaVersion: Long? = null

        @Suppress("UNCHECKED_CAST")
        internal fun <E> objects(clazz: Class<E>): List<E> = (store[clazz] ?: emptyList<Any>()) as List<E>

        internal fun field(clazz: Class<*>, name: String): Field? {
            var c: Class<*>? = clazz
            while (c != null) {
                c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it }
                c = c.superclass
            }
            return null
        }

        internal fun fieldValue(obj: Any, name: String): Any? =
            (field(obj.javaClass, name) ?: throw IllegalArgumentException("Invalid field name: '$name' in ${obj.javaClass.simpleName}")).get(obj)

        fun init(context: Context) {
            initialized = true
            if (defaultConfiguration == null) defaultConfiguration = RealmConfiguration.Builder().build()
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultConfiguration(): RealmConfiguration? = defaultConfiguration

        // A configuration with another schema version than the stored data's drops that data if it allows so.
        fun getDefaultInstance(): Realm {
            check(initialized) { "Call `Realm.init(Context)` before calling this method." }
            val configuration = defaultConfiguration!!
            if (storedSchemaVersion != configuration.schemaVersion && configuration.deleteRealmIfMigrationNeeded) store.clear()
            storedSchemaVersion = configuration.schemaVersion
            // Each call makes a new instance over one store kept in memory for the process only,
            // where Realm Java persists to a file and caches instances per thread.
            return Realm()
        }

        fun deleteRealm(configuration: RealmConfiguration?): Boolean {
            // Ignores the configuration and clears even while instances are open; Realm Java
            // throws IllegalStateException for an open Realm.
            store.clear()
            storedSchemaVersion = null
            return true
        }
    }
}
