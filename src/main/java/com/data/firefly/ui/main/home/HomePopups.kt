/*
 * Popups and callbacks for the home screen: a permission notice, an offer to switch to a located
 * city, and a listener pair that turns a city lookup into the weather line.
 */
package com.data.firefly.ui.main.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.data.firefly.R
import com.data.firefly.ui.city_picker.model.City
import com.lxj.xpopup.core.BasePopupView
import com.qweather.sdk.view.QWeather

class PermissionPop(context: Context) : BasePopupView(context) {
    override fun getImplLayoutId() = R.layout.permission_pop
}

class CityPopup(context: Context, private val city: City) : BasePopupView(context) {
    interface OnChangeClickListener {
        fun onChange(city: City)
    }

    /**
     * Optional. With no listener set, the change button only dismisses the popup.
     */
    private var onChangeClick: OnChangeClickListener? = null

    fun setOnChangeClick(listener: OnChangeClickListener) {
        onChangeClick = listener
    }

    override fun getImplLayoutId() = R.layout.city_popup

    override fun onCreate() {
        findViewById<TextView>(R.id.city_popup_text).text = "定位到您在${city.name}，是否切换？"
        findViewById<View>(R.id.city_popup_change).setOnClickListener {
            onChangeClick?.onChange(city)
            dismiss()
        }
    }
}

/** Switches the home screen to the offered city, as a city picker result does. */
class ChangeCityClickListener(private val fragment: HomeFragment) : CityPopup.OnChangeClickListener {
    /**
     * Reuses HomeFragment's picker handling by passing request code 10005, result code 10004 and
     * the city under city_data, the same extra that CityPickerActivity returns.
     */
    override fun onChange(city: City) =
        fragment.onActivityResult(10005, 10004, Intent().putExtra("city_data", city))
}

/** Takes the lookup's first city, asks for its current weather and shows it. */
class GeoCityLookupListener(private val fragment: HomeFragment) :
    QWeather.OnResultGeoListener, QWeather.OnResultWeatherNowListener {
    /**
     * Failures of either call are ignored, and the weather line keeps its current text.
     */
    override fun onError(e: Throwable) {}

    override fun onSuccess(geoBean: QWeather.GeoBean) {
        // An empty lookup ends here, with no weather request.
        val city = geoBean.locations.firstOrNull() ?: return
        QWeather.getWeatherNow(fragment._mActivity, city.id, this)
    }

    override fun onSuccess(weatherBean: QWeather.WeatherNowBean) {
        // Skipped when the fragment has no view.
        fragment.view?.findViewById<TextView>(R.id.home_weather)?.text =
            "${weatherBean.now.text} ${weatherBean.now.temp}℃"
    }
}
