/*
 * Carrier data that can pass through a Parcel: writeToParcel emits a presence flag with the
 * optional color, then three strings and a string list, and createFromParcel reads them back in
 * exactly that sequence.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Carrier(
    var bgColor: Int? = null,
    var companyName: String? = null,  //承运商名称
    var socialCreditCode: String? = null,
    var systemFlag: String? = null,
    var functionIds: List<String>? = null //function-id
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0/1 marker precedes the color so that null can be restored
        val color = bgColor
        if (color == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(color)
        }
        parcel.writeString(companyName)
        parcel.writeString(socialCreditCode)
        parcel.writeString(systemFlag)
        parcel.writeStringList(functionIds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Carrier> {
        override fun createFromParcel(parcel: Parcel): Carrier {
            // Arguments are evaluated left to right, so the flag is read before the color. For
            // example, flag 1 followed by 0xFF0000 restores that color, while flag 0 gives null
            // and reads no color.
            return Carrier(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<Carrier?> {
            return arrayOfNulls(size)
        }
    }
}
