/*
 * Holds a message, optional lists of CommonFunctions and GoodsOwner entries, and a type string,
 * and makes them Parcelable by hand. writeToParcel writes the message, then each list as a
 * presence flag, a size and its elements, then the type. CREATOR reads them back in exactly that
 * order. Each CommonFunctions element goes through its own writeToParcel and CREATOR.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class HomeData(
    var message: String? = null,
    var commonFunctions: List<CommonFunctions>? = null,
    var goodsOwner: List<GoodsOwner>? = null,
    var type: String? = null
): Parcelable {
    companion object {
        /**
         * These are three distinct int codes, with three string keys below. This class only
         * declares them and never reads them itself.
         */
        const val PROVIDER_MESSAGE = 1000
        const val PROVIDER_COMMON_FUNCTIONS = 1001
        const val PROVIDER_GOODS_OWNER = 1002

        const val MESSAGE = "message"
        const val COMMON_FUNCTIONS = "commonFunctions"
        const val GOODS_OWNER = "goodsOwner"

        @JvmField
        val CREATOR = object : Parcelable.Creator<HomeData> {
            override fun createFromParcel(parcel: Parcel): HomeData {
                val hd = HomeData()
                hd.message = parcel.readString()

                // A nonzero flag means a list follows. For example, [a, b] was written as 1, 2, a,
                // b, and null as 0 alone, so an empty list comes back empty rather than null.
                val flag = parcel.readInt()
                if (flag != 0) {
                    val len = parcel.readInt()
                    val data = ArrayList<CommonFunctions>(len)

                    for (idx in 0 until len) {
                        data.add(CommonFunctions.CREATOR.createFromParcel(parcel))
                    }
                    hd.commonFunctions = data
                } else {
                    hd.commonFunctions = null
                }

                // This uses the same layout for goodsOwner and must stay after the commonFunctions
                // block.
                val flag1 = parcel.readInt()
                if (flag1 != 0) {
                    val len = parcel.readInt()
                    val data = ArrayList<GoodsOwner>(len)

                    for (idx in 0 until len) {
                        data.add(GoodsOwner.CREATOR.createFromParcel(parcel))
                    }
                    hd.goodsOwner = data
                } else {
                    hd.goodsOwner = null
                }
                hd.type = parcel.readString()
                return hd
            }

            override fun newArray(size: Int): Array<HomeData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.message)
        // Null and empty are kept apart: null writes only 0, while an empty list writes 1 and then
        // 0.
        if (this.commonFunctions == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(commonFunctions!!.size)
            for (cf in commonFunctions!!) {
                cf.writeToParcel(parcel, flags)
            }
        }

        if (this.goodsOwner == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(goodsOwner!!.size)
            for (o in goodsOwner!!) {
                o.writeToParcel(parcel, flags)
            }
        }
        // The type goes last, which matches the final read in createFromParcel.
        parcel.writeString(this.type)
    }
}
