/*
 * Holds four optional strings for a trip card (color, time, phone, img) and moves them through an
 * Android Parcel. writeToParcel and the companion CREATOR must handle the fields in the same
 * order.
 */
package com.evbetor.driver.mvp.model.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class TripCard (var color: String? = null,
                     var time: String? = null,
                     var phone: String? = null,
                     var img: String? = null) : Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TripCard> = object : Parcelable.Creator<TripCard> {
            // Reads the four strings back by position, in the order writeToParcel wrote them;
            // swapping either side would put, say, the time text into color.
            override fun createFromParcel(parcel: Parcel) :TripCard {
                return TripCard(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TripCard?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Zero means no field holds a special object such as a file descriptor.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(color)
        parcel.writeString(time)
        parcel.writeString(phone)
        parcel.writeString(img)
    }
}
