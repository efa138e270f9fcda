/*
 * Holds the settings used to read a weighbridge ticket QR code: nineteen string lists, one per
 * ticket field, and four single strings for the code's format. It does no parsing itself. It can
 * be passed through an Android Parcel, where writeToParcel writes the values and CREATOR reads
 * them back. Both sides work by position, so they must keep the same order.
 */
package com.evbetor.baselib.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The lists are declared first and the single strings after them. CREATOR passes its values to
 * this constructor in that declared order, so moving a property here also means changing CREATOR
 * and writeToParcel.
 */
data class PoundQrCode(
    //排除符号
    var deleteSymbol: List<String>? = null,
    var carNo: List<String>? = null,//车牌
    var consignerPoundNo: List<String>? = null,//一次磅单号
    var consignerSecondPoundTime: List<String>? = null,//一次过磅时间
    var consignerGrossWeight: List<String>? = null,//一次毛重
    var consignerTareWeight: List<String>? = null,//一次皮重
    var consignerNetWeight: List<String>? = null,//一次净重
    var consignerDeductWeight: List<String>? = null,//一次扣重
    var consignerPoundItemNumber: List<String>? = null,//一次件数
    var consignerWrapWeight: List<String>? = null,//一次包皮重
    var recipientPoundNo: List<String>? = null,//二次磅单号
    var recipientSecondPoundTime: List<String>? = null,// 二次磅时间
    var recipientGrossWeight: List<String>? = null, //二次毛重
    var recipientTareWeight: List<String>? = null, //二次皮重
    var recipientNetWeight: List<String>? = null, //二次净重
    var recipientDeductWeight: List<String>? = null, // 二次扣重
    var recipientPoundItemNumber: List<String>? = null, // 二次件数
    var recipientRealWeight: List<String>? = null, //二次实际重量
    var recipientWrapWeight: List<String>? = null, // 二次包皮重

    var startSymbol: String? = null,//二维码以什么符号开头
    var separator: String? = null,//二维码以符号切割每个信息
    var eachUnitOfWeight: String? = null,//每段数字的重量单位
    var otherTimeFormat: String? = null, //二维码特有的时间格式
) : Parcelable {
    companion object {
        /**
         * The Android framework looks up a static field named CREATOR by reflection, and this
         * annotation is what makes it a real static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PoundQrCode> =
            object : Parcelable.Creator<PoundQrCode> {
                // The nineteen createStringArrayList calls and the four readString calls match the
                // write order in writeToParcel. A list written as null comes back as null, and an
                // empty list comes back as an empty ArrayList. Because this is a data class and
                // equality compares list contents, the rebuilt object equals the one that was
                // written.
                override fun createFromParcel(parcel: Parcel): PoundQrCode = PoundQrCode(
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
                // The framework uses this to size arrays when unparceling many entries. Every slot
                // starts as null.
                override fun newArray(size: Int): Array<PoundQrCode?> = arrayOfNulls(size)
            }
    }

    /**
     * Zero means no file descriptors or other special objects are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The flags argument is never read. Each list goes through writeStringList, which also accepts
     * null, so every field can be written even when it was never set.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeStringList(this.deleteSymbol)
        out.writeStringList(this.carNo)
        out.writeStringList(this.consignerPoundNo)
        out.writeStringList(this.consignerSecondPoundTime)
        out.writeStringList(this.consignerGrossWeight)
        out.writeStringList(this.consignerTareWeight)
        out.writeStringList(this.consignerNetWeight)
        out.writeStringList(this.consignerDeductWeight)
        out.writeStringList(this.consignerPoundItemNumber)
        out.writeStringList(this.consignerWrapWeight)
        out.writeStringList(this.recipientPoundNo)
        out.writeStringList(this.recipientSecondPoundTime)
        out.writeStringList(this.recipientGrossWeight)
        out.writeStringList(this.recipientTareWeight)
        out.writeStringList(this.recipientNetWeight)
        out.writeStringList(this.recipientDeductWeight)
        out.writeStringList(this.recipientPoundItemNumber)
        out.writeStringList(this.recipientRealWeight)
        out.writeStringList(this.recipientWrapWeight)
        // The four single strings are written after all the lists, matching the four readString
        // calls that end CREATOR.
        out.writeString(this.startSymbol)
        out.writeString(this.separator)
        out.writeString(this.eachUnitOfWeight)
        out.writeString(this.otherTimeFormat)
    }
}
