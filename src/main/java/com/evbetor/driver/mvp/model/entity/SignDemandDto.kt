/*
 * Holds one photo requirement of a sign-in configuration, together with the local picture taken
 * for it, and passes it between Android components as a Parcelable. writeToParcel writes the
 * fields in constructor order, and CREATOR reads them back by position in that same order, so the
 * two lists must always change together. Nullable strings round-trip as null.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class SignDemandDto(
    var id:String? = null,// 主键id
    var configId:Long = 0,// 配置id
    var imgName:String? = null,// 图片要求
    var imgDemand:String? = null,// 图片要求
    var img:String? = null,// 照片编码
    var remark:String? = null,// 备注
    var deleted:Boolean = false,// 逻辑删除
    var createBy:Long = 0,// 创建人
    var gmtCreate:String? = null ,// 创建时间
    var modifiedBy:Long = 0,// 修改用户
    var gmtModified:String? = null,// 修改时间
    var date:String? = null,// 签到的时间
    var picName:String? = null,// 图片名称
    var picPath:String? = null,// 本地图片目录
    var picImgPath:String? = null// 图片路径

    ):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * This order is the parcel format: a field added, removed or moved here must be mirrored in
     * createFromParcel, or every later read picks up the wrong value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(id)
            writeLong(configId)
            writeString(imgName)
            writeString(imgDemand)
            writeString(img)
            writeString(remark)
            // The flag is stored as an int, and createFromParcel treats any nonzero value as true.
            writeInt(if (deleted) 1 else 0)
            writeLong(createBy)
            writeString(gmtCreate)
            writeLong(modifiedBy)
            writeString(gmtModified)
            writeString(date)
            writeString(picName)
            writeString(picPath)
            writeString(picImgPath)
        }
    }

 companion object{
     @JvmField
     val CREATOR = object : Parcelable.Creator<SignDemandDto> {
         override fun createFromParcel(parcel: Parcel): SignDemandDto {
             // Arguments are positional: for example, the second read is a long and lands in
             // configId.
             return SignDemandDto(
                 parcel.readString(),
                 parcel.readLong(),
                 parcel.readString(),
                 parcel.readString(),
                 parcel.readString(),
                 parcel.readString(),
                 parcel.readInt() != 0,
                 parcel.readLong(),
                 parcel.readString(),
                 parcel.readLong(),
                 parcel.readString(),
                 parcel.readString(),
                 parcel.readString(),
                 parcel.readString(),
                 parcel.readString()
             )
         }

         override fun newArray(size: Int): Array<SignDemandDto?> {
             return arrayOfNulls(size)
         }
     }

 }

}
