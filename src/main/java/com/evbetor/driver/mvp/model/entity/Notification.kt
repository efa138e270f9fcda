/*
 * Holds one notification record (ids, driver code and phone, enable and blocked flags, usable and
 * occupied counts, creator info) and implements Parcelable so Android can pass it between
 * components. A parcel stores values by position, not by name, so writeToParcel and
 * createFromParcel must keep the same field order and types.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Notification(
    var id: String? = null,
    var projectName: String? = null,
    var serviceId: String? = null,
    var functionId: String? = null,
    var driverCode: String? = null,
    var driverTel: String? = null,
    var enable: Boolean = false,
    var blocked: Boolean = false,
    var usableNum: Int = 0,
    var occupyNum: Int = 0,
    var createBy: String? = null,
    var gmtCreate: String? = null
) : Parcelable {


    /**
     * Writes all twelve properties in declaration order, so any change here needs the same change
     * in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(projectName)
        parcel.writeString(serviceId)
        parcel.writeString(functionId)
        parcel.writeString(driverCode)
        parcel.writeString(driverTel)
        // Booleans are stored as ints: true is written as 1 and false as 0. On reading, any
        // non-zero int becomes true.
        parcel.writeInt(if (enable) 1 else 0)
        parcel.writeInt(if (blocked) 1 else 0)
        parcel.writeInt(usableNum)
        parcel.writeInt(occupyNum)
        parcel.writeString(createBy)
        parcel.writeString(gmtCreate)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification {
            // Reads values back in constructor order, which matches the write order. Strings that
            // were written as null come back as null.
            return Notification(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Every slot starts as null, for Parcel to fill.
         */
        override fun newArray(size: Int): Array<Notification?> {
            return arrayOfNulls(size)
        }
    }


}
