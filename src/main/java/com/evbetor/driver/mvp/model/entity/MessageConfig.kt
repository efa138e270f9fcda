/*
 * A configuration entry for a user's message settings that can be passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR reads
 * them back in the same order to rebuild the object.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class MessageConfig(
        var id: Int = 0,
        var appId: String? = null,
        var userId: String? = null,
        var name: String? = null,
        var code: String? = null,
        var configType: String? = null,
        var supportType: String? = null,
        var defaultType: String? = null,
        var mustType: String? = null,
        var parentId: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * id is a non-null Int that defaults to 0, so it is written as a plain int with no null
     * marker. The string fields follow in the order that createFromParcel expects.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(this.appId)
        parcel.writeString(this.userId)
        parcel.writeString(this.name)
        parcel.writeString(this.code)
        parcel.writeString(this.configType)
        parcel.writeString(this.supportType)
        parcel.writeString(this.defaultType)
        parcel.writeString(this.mustType)
        parcel.writeString(this.parentId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MessageConfig> = object : Parcelable.Creator<MessageConfig> {
            override fun createFromParcel(parcel: Parcel): MessageConfig {
                // The reads are positional and mirror writeToParcel: one int for id, then nine
                // strings. Any change to the fields must be made on both sides.
                return MessageConfig(
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            // Returns a null-filled array of the given size for the Parcel framework.
            override fun newArray(size: Int): Array<MessageConfig?> {
                return arrayOfNulls(size)
            }
        }
    }
}
