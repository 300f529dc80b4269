/*
 * Every call looks up the context again through ServiceManager. Before a context exists, writes
 * are dropped and reads return the caller's default. Writes use apply(), which updates memory at
 * once and writes to disk in the background.
 */
package com.kwai.network.core

import android.content.Context
import android.content.SharedPreferences
import com.kuaishou.commercial.utility.ioc.ServiceManager

/** The SDK's SharedPreferences helper: values by (file, key) in the SDK context's preferences. */
object SpUtils {
    fun getSharedPreferences(name: String): SharedPreferences? =
        ServiceManager.getContext()?.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun putString(name: String, key: String, value: String?) {
        // Passing a null value removes the key from the file.
        getSharedPreferences(name)?.edit()?.putString(key, value)?.apply()
    }

    fun putLong(name: String, key: String, value: Long) {
        getSharedPreferences(name)?.edit()?.putLong(key, value)?.apply()
    }

    fun getString(name: String, key: String, default: String): String {
        // The elvis operator covers a missing context, and getString's own default covers a
        // missing key, so the result is never null.
        return getSharedPreferences(name)?.getString(key, default) ?: default
    }

    fun getBoolean(name: String, key: String, default: Boolean): Boolean {
        return getSharedPreferences(name)?.getBoolean(key, default) ?: default
    }
}
