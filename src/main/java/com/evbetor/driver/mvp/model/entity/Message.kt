/*
 * A message or question-and-answer record with read and unread state that can be passed between
 * Android components as a Parcelable. writeToParcel writes every field in one fixed order, and
 * CREATOR.createFromParcel reads them back in that same order to rebuild the object. Nullable
 * Long, Boolean and Int fields are written with a leading marker int so that null survives the
 * round trip.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Message(
    var keyword: String? = null,
    var question: String? = null,
    var top: Boolean = false,
    var showMethod: String? = null,
    var gmtModified: String? = null,
    var answer: String? = null,
    var id: Long? = null,
    var guid: String? = null,
    var messageId: String? = null,
    var appId: String? = null,
    var content: String? = null,
    var businessKey: String? = null,
    var businessId: String? = null,
    var userId: String? = null,
    var companyId: String? = null,
    var hasRead: Boolean? = null,
    var gmtCreate: String? = null,
    var title: String? = null,
    var count: Int? = null,
    var hasUnRead: Boolean = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here must match the order of reads in createFromParcel exactly, because
     * a Parcel has no field names. Adding, removing or reordering one field on only one side
     * shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.keyword)
        parcel.writeString(this.question)
        // A non-null Boolean goes out as an int, 1 for true and 0 for false. The reader treats any
        // non-zero value as true.
        parcel.writeInt(if (this.top) 1 else 0)
        parcel.writeString(this.showMethod)
        parcel.writeString(this.gmtModified)
        parcel.writeString(this.answer)
        // A null id writes only the marker 0. Otherwise the marker 1 comes first, then the value:
        // id = 42 writes 1 and then 42L. The reader checks the marker before it reads a long.
        if (this.id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.id!!)
        }
        parcel.writeString(this.guid)
        parcel.writeString(this.messageId)
        parcel.writeString(this.appId)
        parcel.writeString(this.content)
        parcel.writeString(this.businessKey)
        parcel.writeString(this.businessId)
        parcel.writeString(this.userId)
        parcel.writeString(this.companyId)
        // When hasRead is present it takes two ints, the marker 1 and then 1 or 0 for the value.
        // When it is null it takes only the marker 0, so the reader needs the marker to tell these
        // cases apart.
        if (this.hasRead == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (this.hasRead!!) 1 else 0)
        }
        parcel.writeString(this.gmtCreate)
        parcel.writeString(this.title)
        // count = 7 writes 1 and then 7, and null writes 0 alone.
        if (this.count == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.count!!)
        }
        parcel.writeInt(if (this.hasUnRead) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message {
                // The constructor arguments are positional, so each read lines up with the
                // matching write in writeToParcel, including the marker checks for id, hasRead and
                // count.
                return Message(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt() != 0
                )
            }

            // Returns an array of the requested size filled with nulls, for the Parcel framework
            // to fill in.
            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }
    }
}
