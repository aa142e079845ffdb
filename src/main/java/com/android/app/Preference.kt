package com.android.app

import android.content.Context
import android.content.SharedPreferences
import kotlin.reflect.KProperty

/**
 * Delegate for one key of the app's preference file. The type follows the default value (String,
 * Int or Boolean). The file is opened on the first read or write, not in the constructor, because
 * member delegates are built before an activity has its base context.
 */
class Preference<T>(private val context: Context?, private val name: String, private val default: T) {

    private val prefs: SharedPreferences by lazy {
        // A detached fragment hands in a null activity; the file is the same through the application.
        (context ?: AppContext.instance!!).getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Int -> prefs.getInt(name, default)
        is Boolean -> prefs.getBoolean(name, default)
        else -> prefs.getString(name, default as String)
    } as T

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is Int -> editor.putInt(name, value)
            is Boolean -> editor.putBoolean(name, value)
            else -> editor.putString(name, value as String)
        }
        editor.apply()
    }

    /** Removes every key of the file. */
    fun delete() {
        prefs.edit().clear().apply()
    }

    companion object {
        const val FILE_NAME = "user_prefs"
    }
}

/** The whole preference file, for [Preference.delete]. */
fun Preference(context: Context?): Preference<String> = Preference(context, "", "")
