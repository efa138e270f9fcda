/*
 * Carries a receiving company's name, address, contact, position and material details between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in exactly the same order and with the same types, since a Parcel holds only values, not
 * names.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 收货企业，与 ConsignerComnpanyVo 对应
 */
data class RecipientCompanyVo(
    var recipientName: String? = null,
    var recipientAddress: String? = null,
    var recipientAddressId: Long = 0,
    var recipientAddressCode: String? = null,
    var recipientContactName: String? = null,
    var recipientContactTel: String? = null,
    var recipientCorpSocialCreditCode: String? = null,
    var recipientLongitude: Double = 0.0,
    var recipientLatitude: Double = 0.0,
    var recipientWarehouse: String? = null,
    var recipientMaterialCode: String? = null,
    var recipientMaterialLabel: String? = null,
    var recipientUnloadRequire: String? = null,
    var recipientInnerTag: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The order here is the constructor's parameter order; a new field must go at the same
     * position both here and in createFromParcel, or every later field is read as the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recipientName)
        parcel.writeString(recipientAddress)
        parcel.writeLong(recipientAddressId)
        parcel.writeString(recipientAddressCode)
        parcel.writeString(recipientContactName)
        parcel.writeString(recipientContactTel)
        parcel.writeString(recipientCorpSocialCreditCode)
        parcel.writeDouble(recipientLongitude)
        parcel.writeDouble(recipientLatitude)
        parcel.writeString(recipientWarehouse)
        parcel.writeString(recipientMaterialCode)
        parcel.writeString(recipientMaterialLabel)
        parcel.writeString(recipientUnloadRequire)
        parcel.writeString(recipientInnerTag)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecipientCompanyVo> = object : Parcelable.Creator<RecipientCompanyVo> {
            // Reads by position: the Long comes third, and the two Doubles, longitude then
            // latitude, come eighth and ninth, matching the writes. Null strings written with
            // writeString come back as null.
            override fun createFromParcel(parcel: Parcel) = RecipientCompanyVo(
                parcel.readString(), parcel.readString(), parcel.readLong(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
            )

            override fun newArray(size: Int): Array<RecipientCompanyVo?> = arrayOfNulls(size)
        }
    }
}
