package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Waybill(
    var transBillNo: String? = null,
    var carNo: String? = null,
    var mainLabel: String? = null,
    var statusLabel: String? = null,
    var buttons: List<String>? = null,
    var subBusinessNo: String? = null,
    var content: String? = null,
    var label1: String? = null,
    var label2: String? = null,
    var label3: String? = null,
    var label4: String? = null,
    var label5: String? = null,
    var label6: String? = null,
    var label7: String? = null,
    var showTags: String? = null,
    var midleInfo: String? = null,
    var offlineBill: Boolean = false,
    var sourceSocialCode: String? = null,
    // The parties' names, codes and ids by tier (sub-combine, combined corporation, corporation),
    // from which the details screen picks the clientId and innerTag of each side.
    var dzConsignerSubCombineName: String? = null,
    var dzConsignerSubCombineCode: String? = null,
    var dzConsignerCombCorporationName: String? = null,
    var dzConsignerCombCorporationCode: String? = null,
    var dzConsignerCombCorporationId: String? = null,
    var dzConsignerCorporationName: String? = null,
    var dzConsignerCorporationCode: String? = null,
    var dzConsignerCorporationId: String? = null,
    var consignerSubCombineName: String? = null,
    var consignerSubCombineCode: String? = null,
    var logisticsGroupCode: String? = null,
    var groupType: String? = null,
    var dzRecipientSubCombineName: String? = null,
    var dzRecipientCombCorporationName: String? = null,
    var dzRecipientCombCorporationId: String? = null,
    var dzRecipientCorporationName: String? = null,
    var dzRecipientCorporationId: String? = null,
    var recipientSubCombineName: String? = null,
    var logisticsReceiverGroupCode: String? = null,
    var logisticsReceiverGroupName: String? = null
):Parcelable {

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in the same
     * order. Adding, removing or reordering a field must change both places together, or later
     * values shift into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transBillNo)
        parcel.writeString(carNo)
        parcel.writeString(mainLabel)
        parcel.writeString(statusLabel)
        // A null list is kept as null after the read, and an empty list stays empty.
        parcel.writeStringList(buttons)
        parcel.writeString(subBusinessNo)
        parcel.writeString(content)
        parcel.writeString(label1)
        parcel.writeString(label2)
        parcel.writeString(label3)
        parcel.writeString(label4)
        parcel.writeString(label5)
        parcel.writeString(label6)
        parcel.writeString(label7)
        parcel.writeString(showTags)
        parcel.writeString(midleInfo)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0. Reading maps
        // any nonzero value to true.
        parcel.writeInt(if (offlineBill) 1 else 0)
        parcel.writeString(sourceSocialCode)
        parcel.writeString(dzConsignerSubCombineName)
        parcel.writeString(dzConsignerSubCombineCode)
        parcel.writeString(dzConsignerCombCorporationName)
        parcel.writeString(dzConsignerCombCorporationCode)
        parcel.writeString(dzConsignerCombCorporationId)
        parcel.writeString(dzConsignerCorporationName)
        parcel.writeString(dzConsignerCorporationCode)
        parcel.writeString(dzConsignerCorporationId)
        parcel.writeString(consignerSubCombineName)
        parcel.writeString(consignerSubCombineCode)
        parcel.writeString(logisticsGroupCode)
        parcel.writeString(groupType)
        parcel.writeString(dzRecipientSubCombineName)
        parcel.writeString(dzRecipientCombCorporationName)
        parcel.writeString(dzRecipientCombCorporationId)
        parcel.writeString(dzRecipientCorporationName)
        parcel.writeString(dzRecipientCorporationId)
        parcel.writeString(recipientSubCombineName)
        parcel.writeString(logisticsReceiverGroupCode)
        parcel.writeString(logisticsReceiverGroupName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Waybill> {
        override fun createFromParcel(parcel: Parcel): Waybill {
            // Arguments are positional, so each read must line up with a constructor parameter.
            return Waybill(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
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

        override fun newArray(size: Int): Array<Waybill?> {
            return arrayOfNulls(size)
        }
    }

}
