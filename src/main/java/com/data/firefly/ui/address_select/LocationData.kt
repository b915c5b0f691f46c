/*
 * Carries a picked place between screens as a Parcelable made of five strings.
 */
package com.data.firefly.ui.address_select

import android.os.Parcel
import android.os.Parcelable
class LocationData(
    val countyCode: String, val address: String, val latitude: String,
    val longitude: String, val description: String
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) =
        listOf(countyCode, address, latitude, longitude, description).forEach(parcel::writeString)

    override fun describeContents() = 0

    /**
     * A companion named CREATOR becomes the static CREATOR field that Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<LocationData> {
        override fun createFromParcel(parcel: Parcel) = parcel.run {
            LocationData(readString()!!, readString()!!, readString()!!, readString()!!, readString()!!)
        }

        override fun newArray(size: Int) = arrayOfNulls<LocationData>(size)
    }
}
