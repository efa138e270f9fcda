/*
 * Holds a goods owner's logo, company name and social code, and makes it Parcelable. The three
 * strings carry no flags, and reordering either side alone would swap fields.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class GoodsOwner(
    var logo: String? = null,
    var companyName: String? = null,
    var companySocialCode: String? = null
) :Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(logo)
        parcel.writeString(companyName)
        parcel.writeString(companySocialCode)
    }

    companion object CREATOR : Parcelable.Creator<GoodsOwner> {
        /**
         * Arguments are evaluated left to right, which matches the write order of logo,
         * companyName, companySocialCode.
         */
        override fun createFromParcel(parcel: Parcel) = GoodsOwner(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<GoodsOwner?> = arrayOfNulls(size)
    }
}
