/*
 * Pairs a nullable integer image with a nullable name and implements Parcelable, encoding the
 * nullable image with a leading presence flag.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CommonFunctions(
    var image: Int? = null,
    var name: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // a presence flag precedes the image value; null writes only the flag
        val image = image
        // With image 5 the output is 1, 5, then name; with image null it is 0, then name.
        if (image == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(image)
        }
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CommonFunctions> {
        override fun createFromParcel(parcel: Parcel): CommonFunctions {
            // Arguments run left to right, so the flag is read first and the image read is skipped
            // on 0, which keeps readString aligned with the name.
            return CommonFunctions(if (parcel.readInt() == 0) null else parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CommonFunctions?> {
            return arrayOfNulls(size)
        }
    }
}
