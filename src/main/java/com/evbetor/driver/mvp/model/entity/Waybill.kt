package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Waybill(
    var transBillNo: String? = null,
    var carNo: String? = null,
    var mainLabel: String? = null,
    var statusLabel: String? = null,
    var buttons: List<String>? = null,
    var subBusinessNo: String? = null,
    var content: String? = null,
    var label1: String? = null,
    var label2: String? = null,
    var label3: String? = null,
    var label4: String? = null,
    var label5: String? = null,
    var label6: String? = null,
    var label7: String? = null,
    var showTags: String? = null,
    var midleInfo: String? = null,
    var offlineBill: Boolean = false,
    var sourceSocialCode: String? = null
):Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in the same
     * order. Adding, removing or reordering a field must change both places together, or later
     * values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transBillNo)
        parcel.writeString(carNo)
        parcel.writeString(mainLabel)
        parcel.writeString(statusLabel)
        // A null list is kept as null after the read, and an empty list stays empty.
        parcel.writeStringList(buttons)
        parcel.writeString(subBusinessNo)
        parcel.writeString(content)
        parcel.writeString(label1)
        parcel.writeString(label2)
        parcel.writeString(label3)
        parcel.writeString(label4)
        parcel.writeString(label5)
        parcel.writeString(label6)
        parcel.writeString(label7)
        parcel.writeString(showTags)
        parcel.writeString(midleInfo)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0. Reading maps
        // any nonzero value to true.
        parcel.writeInt(if (offlineBill) 1 else 0)
        parcel.writeString(sourceSocialCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Waybill> {
        override fun createFromParcel(parcel: Parcel): Waybill {
            // Arguments are positional, so each read must line up with a constructor parameter.
            return Waybill(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Waybill?> {
            return arrayOfNulls(size)
        }
    }

}
