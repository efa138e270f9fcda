/*
 * Holds one appointment period's five optional string fields and makes it Parcelable. Fields are
 * written and read back in the same fixed order, so an instance can pass through a Parcel.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Period(var appointmentEndTime: String? = null,//预约截止时间
                  var appointmentStartTime: String? = null,
                  var canAppointmentDate: String? = null,//可预约日期
                  var canAppointmentId: String? = null,//可预约id
                  var canAppointmentNum: String? = null//可预约数量
) : Parcelable {

    /**
     * Writes the fields in constructor order. createFromParcel reads them by position, so any
     * added, removed or reordered field must be mirrored there, or values shift into the wrong
     * properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appointmentEndTime)
        parcel.writeString(appointmentStartTime)
        parcel.writeString(canAppointmentDate)
        parcel.writeString(canAppointmentId)
        parcel.writeString(canAppointmentNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Period> {
        override fun createFromParcel(parcel: Parcel): Period {
            return Period(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * Supplies a null-filled array of the requested size for reading Parcel arrays.
         */
        override fun newArray(size: Int): Array<Period?> {
            return arrayOfNulls(size)
        }
    }
}
