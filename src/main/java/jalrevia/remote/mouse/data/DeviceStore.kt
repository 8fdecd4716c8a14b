/*
 * Stores the device list as one JSON array under one key in private SharedPreferences. save
 * overwrites the whole list, so callers load it, change it and save it back.
 */
package jalrevia.remote.mouse.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Simple device persistence using SharedPreferences + Gson.
 */
object DeviceStore {

    private const val PREF_NAME = "remote_mouse_devices"
    private const val KEY       = "DEVICES"
    private val gson = Gson()

    fun load(context: Context): MutableList<Device> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json  = prefs.getString(KEY, "[]")
        // A missing key reads as the empty array. JSON that does not parse falls back to an empty
        // list, and the bad text stays stored until the next save.
        return try {
            gson.fromJson(
                json ?: "[]",
                object : TypeToken<List<Device>>() {}.type
            )
        } catch (e: Exception) {
            mutableListOf()
        }
    }

    fun save(context: Context, devices: List<Device>) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, gson.toJson(devices))
            .apply()
    }
}
