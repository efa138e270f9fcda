/*
 * Holds a company's name, goods count, credit code, id and logo, and lets Android pass it through
 * a Parcel. writeToParcel and the Parcel constructor must handle the five fields in the same
 * order, or the values land in the wrong properties.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class GoodsCompany(
    var companyName: String? = null,
    var goodsNumber: Int? = null,
    var socialCreditCode: String? = null,
    var companyId: Long? = null,

    var companyLogo: String? = null
) : Parcelable {
    // Nullable numbers are preceded by a presence flag (0 = null, 1 = value follows)
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readLong(),

        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(companyName)
        // Copied to a local so the null check smart-casts. For example, goodsNumber 5 writes 1
        // then 5, while null writes only 0.
        val goodsNumber = this.goodsNumber
        if (goodsNumber == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(goodsNumber)
        }
        parcel.writeString(socialCreditCode)
        // Same flag layout as goodsNumber, but the value is written as a Long, so the reader must
        // use readLong.
        val companyId = this.companyId
        if (companyId == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(companyId)
        }

        parcel.writeString(companyLogo)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR, so Android finds it as the class's static CREATOR field when
     * rebuilding objects.
     */
    companion object CREATOR : Parcelable.Creator<GoodsCompany> {
        override fun createFromParcel(parcel: Parcel): GoodsCompany {
            return GoodsCompany(parcel)
        }

        override fun newArray(size: Int): Array<GoodsCompany?> {
            return arrayOfNulls(size)
        }
    }
}
