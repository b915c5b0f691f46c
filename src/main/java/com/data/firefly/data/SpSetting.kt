/*
 * Settings store over one private SharedPreferences file. Each property reads or writes its own
 * key on every access, and nothing is cached here. init must run first, because every accessor
 * touches the lateinit sp.
 */
package com.data.firefly.data

import android.content.Context
import android.content.SharedPreferences

/** The app's saved settings; serverUrl points the API and the weather service at the server. */
object SpSetting {
    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.getSharedPreferences("firefly_setting", Context.MODE_PRIVATE)
    }

    /**
     * The default is non-null and the setters only store strings, so the !! holds.
     */
    private fun string(key: String, default: String) = sp.getString(key, default)!!
    /**
     * apply updates memory at once and writes to disk in the background.
     */
    private fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    var token: String
        get() = string("token", "")
        set(value) = put("token", value)
    var userId: Int
        get() = sp.getInt("userId", 0)
        set(value) = sp.edit().putInt("userId", value).apply()
    var cityName: String
        get() = string("cityName", "北京")
        set(value) = put("cityName", value)
    var cityCode: String
        get() = string("cityCode", "110100")
        set(value) = put("cityCode", value)
    var serverUrl: String
        get() = string("serverUrl", "http://localhost:8360/")
        set(value) = put("serverUrl", value)
}
