// Stand-in for Tencent's location SDK (it cannot locate here): the device's last known location and
// its Geocoder places, set through Robolectric's shadows. The first place is the located one; its
// postal code is the area code, whose first four digits and "00" make the city code.
package com.tencent.map.geolocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.*
import android.os.Handler
import android.os.Looper

interface TencentPoi {
    val name: String
    val address: String
    val latitude: Double
    val longitude: Double
}

interface TencentLocation : TencentPoi {
    val city: String
    val cityCode: String
    val poiList: List<TencentPoi>
    fun getadCode(): String
}

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?)
    fun onStatusUpdate(name: String?, status: Int, desc: String?)
}

private open class Place(place: Address) : TencentPoi {
    override val name = place.featureName ?: ""
    override val address = place.getAddressLine(0) ?: ""
    override val latitude = place.latitude
    override val longitude = place.longitude
}

private class Located(places: List<Address>) : Place(places[0]), TencentLocation {
    private val adCode = places[0].postalCode ?: ""
    override val city = places[0].locality ?: ""
    override val cityCode = adCode.take(4) + "00"
    override val poiList = places.map { Place(it) }
    override fun getadCode() = adCode
}

class TencentLocationManager private constructor(private val context: Context) {
    val geocoder = Geocoder(context)

    companion object {
        private var instance: TencentLocationManager? = null

        fun getInstance(context: Context) = instance?.takeIf { it.context == context.applicationContext }
            ?: TencentLocationManager(context.applicationContext).also { instance = it }
    }

    /** Answers once on [looper]: the located place, or null with error 1. */
    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun requestSingleFreshLocation(request: Any?, listener: TencentLocationListener, looper: Looper): Int {
        // The request is ignored and no fresh fix is taken: unlike Tencent's SDK, this answers
        // from the last known location, so no new reading ever arrives.
        val manager = context.getSystemService(LocationManager::class.java)
        val fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        val places = fix?.let { geocoder.getFromLocation(it.latitude, it.longitude, 5) }.orEmpty()
        Handler(looper).post { listener.onLocationChanged(if (places.isEmpty()) null else Located(places), if (places.isEmpty()) 1 else 0, null) }
        return 0
    }
}
