/*
 * Saves and loads any object as a JSON string in a named, private SharedPreferences file, using
 * the application context held by AppCommon.
 */
package com.jallalor.arch.persistence.prefs

import android.content.Context.MODE_PRIVATE
import com.jallalor.arch.common.AppCommon
import com.jallalor.arch.common.extensions.fromJson
import com.jallalor.arch.common.extensions.toJson
import java.lang.reflect.Type

class SharedPrefs {
    companion object {
        fun putObject(name: String, key: String, value: Any?) {
            // The write is done with commit(), so it is synchronous, and a null value is passed to
            // putString as null.
            AppCommon.appContext.getSharedPreferences(name, MODE_PRIVATE).edit().putString(key, value?.toJson()).commit()
        }

        /**
         * Gives null when the key is absent; otherwise the stored string is parsed into the given
         * type.
         */
        fun <R> getObject(name: String, key: String, type: Type): R? =
            AppCommon.appContext.getSharedPreferences(name, MODE_PRIVATE).getString(key, null)?.fromJson<R>(type)
    }
}
