/*
 * Carries a carrier's credit code, name, contact name and contact phone as four nullable strings
 * across a Parcel.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CarrierJsonInfo(
    var carrierCreditCode : String? = null, //统一社会信用代码
    var carrierName: String? = null, //承运商名称
    var carrierContactName : String? = null, //承运商联系人
    var carrierContactTel: String? = null // 承运商联系电话
) : Parcelable {
    /**
     * Writes the strings in declaration order; createFromParcel must read them in the same order,
     * because the Parcel stores no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(carrierCreditCode)
        parcel.writeString(carrierName)
        parcel.writeString(carrierContactName)
        parcel.writeString(carrierContactTel)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarrierJsonInfo> {
        override fun createFromParcel(parcel: Parcel): CarrierJsonInfo {
            return CarrierJsonInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CarrierJsonInfo?> {
            return arrayOfNulls(size)
        }
    }
}
