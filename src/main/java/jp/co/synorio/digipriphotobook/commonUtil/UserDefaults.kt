package jp.co.synorio.digipriphotobook.commonUtil

import android.content.Context
import android.content.SharedPreferences

/**
 * The key-value store behind Config, on the app's SharedPreferences.
 */
class UserDefaults(private val preferences: SharedPreferences) {
    companion object {
        val standard: UserDefaults
            get() = UserDefaults(MyApp.applicationContext.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE))
    }

    fun integer(key: String, default: Int): Int = preferences.getInt(key, default)

    fun string(key: String): String? = preferences.getString(key, null)

    fun bool(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun set(value: Any, key: String) {
        val editor = preferences.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    fun removeObject(key: String) {
        preferences.edit().remove(key).apply()
    }
}
