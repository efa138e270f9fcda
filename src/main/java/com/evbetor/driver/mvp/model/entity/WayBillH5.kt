/*
 * Holds a waybill record's location, company, document and vehicle fields as a mutable data class,
 * and lets it pass between Android components through a Parcel. writeToParcel flattens the 21
 * properties in their declaration order. CREATOR rebuilds an instance by reading them back by
 * position in that same order. The two methods share no state, only this field order, so any
 * property that is added, removed or reordered must be changed in the constructor, the writer and
 * the reader together.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so WayBillH5() gives coordinates of 0.0, null strings and
 * signTypes 0.
 */
data class WayBillH5(var Latitude: Double = 0.0,//纬度,当前位置纬度
                     var Longitude: Double = 0.0,//经度,当前位置经度
                     var companyName: String? = null,//当前企业名称
                     var companyAddress: String? = null,//当前企业地址
                     var transBillNo: String? = null,//运单编号
                     var preLoadweight: String? = null,//预装货量
                     var noticeType: String? = null,//单据名称
                     var operateType: String? = null,//操作类型
                     var socialCreditCode: String? = null,//当前企业统一社会信用代码
                     var materialCode: String? = null,//当前企业物资编码
                     var btn: String? = null,//跳转按钮
                     var sourceSocialCode: String? = null,//上一企业统一社会信用代码
                     var functionKey: String? = null,//签收类型
                     var key1: String? = null,//运单RFID值
                     var businessType: String? = null,//业务单据类型
                     var subBusinessNo: String? = null,//补录单编号
                     var carNo: String? = null,//车牌号
                     var innerTag: String? = null,//单据类型
                     var src: String? = null,//来源
                     var formCode: String? = null,//单据状态
                     var signTypes: Int = 0//签收方式
                     ) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android looks for it
         * when unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WayBillH5> = object : Parcelable.Creator<WayBillH5> {
            // Values are passed to constructor parameters by position: two doubles, eighteen
            // strings, then one int, in the order writeToParcel writes them. readString may return
            // null, so null strings come back as null.
            override fun createFromParcel(source: Parcel): WayBillH5 = WayBillH5(
                    source.readDouble(), source.readDouble(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readString(), source.readString(),
                    source.readInt())

            // Returns an array of the requested size, filled with nulls.
            override fun newArray(size: Int): Array<WayBillH5?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because this object writes no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is ignored. The write order below is the layout that createFromParcel reads.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(Latitude)
        dest.writeDouble(Longitude)
        dest.writeString(this.companyName)
        dest.writeString(this.companyAddress)
        dest.writeString(this.transBillNo)
        dest.writeString(this.preLoadweight)
        dest.writeString(this.noticeType)
        dest.writeString(this.operateType)
        dest.writeString(this.socialCreditCode)
        dest.writeString(this.materialCode)
        dest.writeString(this.btn)
        dest.writeString(this.sourceSocialCode)
        dest.writeString(this.functionKey)
        dest.writeString(this.key1)
        dest.writeString(this.businessType)
        dest.writeString(this.subBusinessNo)
        dest.writeString(this.carNo)
        dest.writeString(this.innerTag)
        dest.writeString(this.src)
        dest.writeString(this.formCode)
        // The single int comes last, so createFromParcel's final readInt must stay last too.
        dest.writeInt(this.signTypes)
    }


}
