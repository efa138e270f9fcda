/*
 * Holds an image entry with an upload flag, a name and an image string, and makes it Parcelable by
 * writing and reading the three fields in one order.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class PoundImg(var isUpload: Boolean = false, var name: String? = null, var img: String? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is stored as 1 or 0; createFromParcel treats any nonzero int as true.
        parcel.writeInt(if (isUpload) 1 else 0)
        parcel.writeString(name)
        parcel.writeString(img)
    }

    companion object CREATOR : Parcelable.Creator<PoundImg> {
        override fun createFromParcel(parcel: Parcel): PoundImg {
            return PoundImg(parcel.readInt() != 0, parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<PoundImg?> {
            return arrayOfNulls(size)
        }
    }
}
