/*
 * Carries one app version record (ids, update type, notes, download URL, size) and converts it to
 * and from an Android Parcel. The CREATOR reads values in exactly the order writeToParcel writes
 * them.
 */
package com.evbetor.driver.mvp.model.entity

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * 版本管理数据类
 */
@SuppressLint("ParcelCreator")
data class VersionInfo(
    var id: Long = 0L,
    var type: Int = 0, // 类型：0运单端  1货主端
    var versionCode: String? = null,  // 版本号
    var updateType: Int = 0,  // 更新类型:0-强制更新,1-推荐更新，2-不更新
    var updateContent: String? = null,//更新内容
    var appUrl: String? = null,//  App下载地址
    var createDate: String? = null,// 创建时间
    var buildCode: Int = 0, //内部版本号
    var appSize: Int = 0 //App大小
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VersionInfo> = object : Parcelable.Creator<VersionInfo> {
            // Arguments map by position to the constructor: Long id, Int type, String versionCode,
            // Int updateType, three Strings, then the buildCode and appSize Ints.
            override fun createFromParcel(parcel: Parcel): VersionInfo {
                return VersionInfo(
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            // Returns an array of the requested size filled with nulls.
            override fun newArray(size: Int): Array<VersionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes fields in constructor order, so each typed read in createFromParcel lines up. A new
     * field needs the same slot on both sides, or every later value is misread.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeString(versionCode)
        parcel.writeInt(updateType)
        parcel.writeString(updateContent)
        parcel.writeString(appUrl)
        parcel.writeString(createDate)
        parcel.writeInt(buildCode)
        parcel.writeInt(appSize)
    }
}
