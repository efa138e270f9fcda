/*
 * Describes a button by key, name, integer image and type, and implements Parcelable so instances
 * can be written to and rebuilt from a Parcel.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class ColumnButtons(
    var btnKey : String? = null,
    var btnName : String? = null,
    var btnImage : Int = 0,
    var type : String? = null
) : Parcelable{

    /**
     * The secondary constructors fill omitted arguments with btnImage 0 and type null.
     */
    constructor(btnKey : String?,btnName : String?):
            this(btnKey,btnName,0,null)

    constructor(btnKey : String?,btnName : String?,btnImage : Int):
            this(btnKey,btnName,btnImage,null)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields go out as string, string, int, string; createFromParcel reads them in the same order,
     * so changing either side alone misaligns every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(btnKey)
        parcel.writeString(btnName)
        parcel.writeInt(btnImage)
        parcel.writeString(type)
    }

    /**
     * Android finds the Parcelable creator through this companion named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<ColumnButtons> {
        override fun createFromParcel(parcel: Parcel): ColumnButtons {
            return ColumnButtons(
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ColumnButtons?> {
            return arrayOfNulls(size)
        }
    }
}
