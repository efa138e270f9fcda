/*
 * Holds an info/value string pair and writes it into an Android Parcel, info first and value
 * second; the companion reads them back in that same order.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CarTypeBean(
    var info: String? = null,
    var value: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(info)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarTypeBean> {
        override fun createFromParcel(parcel: Parcel): CarTypeBean {
            // Reads must follow the write order, since swapping them would exchange info and
            // value.
            return CarTypeBean(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CarTypeBean?> {
            return arrayOfNulls(size)
        }
    }


}
