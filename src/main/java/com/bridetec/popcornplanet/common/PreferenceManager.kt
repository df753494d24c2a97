package com.bridetec.popcornplanet.common

import android.content.Context

/** The app's own key/value settings (push token, device id). */
object PreferenceManager {
    private const val PREFERENCES_NAME = "popcornplanet"

    fun setString(context: Context, key: String, value: String) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun getString(context: Context, key: String): String? {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null)
    }
}
