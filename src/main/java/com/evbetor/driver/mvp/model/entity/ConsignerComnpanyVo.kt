/*
 * Holds a consigner's name, address, contact, tax code, coordinates, warehouse and material
 * details, and lets the object cross Android component boundaries as a Parcelable. writeToParcel
 * writes all fourteen properties in declaration order, and CREATOR.createFromParcel reads them
 * back in that same order straight into the primary constructor. The two lists must stay in
 * lockstep: adding, removing or reordering a property on one side only shifts every later read
 * onto the wrong field or type.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class ConsignerComnpanyVo(
    var consignerName: String? = null,
    /**
     * 业主完整地址
     */
    var consignerAddress: String? = null,
    /**
     * 发货业主地址
     */
    var consignerAddressId: Long = 0,
    /**
     * 地址编码
     */
    var consignerAddressCode: String? = null,
    /**
     * 司磅联系人
     */
    var consignerContactName: String? = null,

    var consignerContactTel: String? = null,

    var consignerCorpSocialCreditCode: String? = null,
    /**
     * 经度
     */
    var consignerLongitude: Double = 0.0,
    /**
     * 纬度
     */
    var consignerLatitude: Double = 0.0,
    /**
     * 发货仓库名称
     */
    var consignerWarehouse: String? = null,
    var consignerMaterialCode: String? = null,
    var consignerMaterialLabel: String? = null,
    var consignerUnloadRequire: String? = null,
    var consignerInnerTag: String? = null
)
    : Parcelable {
    /**
     * Returns 0 because nothing written here is a file descriptor needing special handling.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable strings go through writeString, which records null so readString returns null; the
     * Long and Double fields always carry a number, so their defaults come back as 0 and 0.0,
     * never null. The flags argument is not consulted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.consignerName)
        parcel.writeString(this.consignerAddress)
        parcel.writeLong(this.consignerAddressId)
        parcel.writeString(this.consignerAddressCode)
        parcel.writeString(this.consignerContactName)
        parcel.writeString(this.consignerContactTel)
        parcel.writeString(this.consignerCorpSocialCreditCode)
        parcel.writeDouble(this.consignerLongitude)
        parcel.writeDouble(this.consignerLatitude)
        parcel.writeString(this.consignerWarehouse)
        parcel.writeString(this.consignerMaterialCode)
        parcel.writeString(this.consignerMaterialLabel)
        parcel.writeString(this.consignerUnloadRequire)
        parcel.writeString(this.consignerInnerTag)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android framework looks up by exactly this
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ConsignerComnpanyVo> = object : Parcelable.Creator<ConsignerComnpanyVo> {
            override fun createFromParcel(parcel: Parcel): ConsignerComnpanyVo {
                // Arguments are positional: the third read is consignerAddressId via readLong, and
                // the eighth and ninth are longitude then latitude via readDouble.
                return ConsignerComnpanyVo(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            // Returns a null-filled array, for example size 3 gives three null slots.
            override fun newArray(size: Int): Array<ConsignerComnpanyVo?> {
                return arrayOfNulls(size)
            }
        }
    }


}
