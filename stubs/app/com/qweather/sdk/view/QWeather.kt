// Stand-in for the QWeather SDK (served by no reachable registry): it asks the weather service at
// SpSetting.serverUrl (the server stand-in on this machine) and answers on the main thread.
package com.qweather.sdk.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.data.firefly.data.SpSetting
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

object QWeather {
    class Location(val id: String, val name: String)
    class GeoBean(val locations: List<Location>)
    class Now(val text: String, val temp: String)
    class WeatherNowBean(val now: Now)

    interface OnResultGeoListener {
        fun onError(e: Throwable)
        fun onSuccess(geoBean: GeoBean)
    }

    interface OnResultWeatherNowListener {
        fun onError(e: Throwable)
        fun onSuccess(weatherBean: WeatherNowBean)
    }

    /**
     * The context is unused and no HeConfig key is needed here, whereas the SDK must be
     * initialised with one before lookups succeed.
     */
    fun getGeoCityLookup(context: Context, location: String, listener: OnResultGeoListener) =
        get("geo/v2/city/lookup", location, listener::onError) { json ->
            val cities = json.getJSONArray("location")
            listener.onSuccess(GeoBean((0 until cities.length()).map { cities.getJSONObject(it).run { Location(getString("id"), getString("name")) } }))
        }

    fun getWeatherNow(context: Context, location: String, listener: OnResultWeatherNowListener) =
        get("v7/weather/now", location, listener::onError) { json ->
            json.getJSONObject("now").run { listener.onSuccess(WeatherNowBean(Now(getString("text"), getString("temp")))) }
        }

    private fun get(path: String, location: String, onError: (Throwable) -> Unit, onSuccess: (JSONObject) -> Unit) {
        val main = Handler(Looper.getMainLooper())
        thread {
            try {
                val json = JSONObject(URL(SpSetting.serverUrl + path + "?location=" + URLEncoder.encode(location, "UTF-8")).readText())
                check(json.getString("code") == "200") { "weather code " + json.getString("code") }
                main.post { onSuccess(json) }
            } catch (e: Exception) {
                main.post { onError(e) }
            }
        }
    }
}
