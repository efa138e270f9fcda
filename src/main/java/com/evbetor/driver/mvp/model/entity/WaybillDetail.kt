/*
 * Holds one waybill's detail record and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the twenty-six constructor properties into a Parcel in declaration order.
 * CREATOR.createFromParcel rebuilds an instance by reading them back in that same order through
 * the primary constructor. Each of the two nested company objects is preceded by an int flag, so a
 * null value can be told apart from a present one. The parcel carries no field names, so adding,
 * removing or reordering a property means changing both methods in exactly the same way.
 */
package com.evbetor.driver.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property is a mutable var that defaults to null or zero, so an instance can be built with
 * no arguments and filled in later. As a data class, its equals and hashCode compare all
 * twenty-six values.
 */
data class WaybillDetail
(
        /**
         * 产地信用代码
         */
        var sourceSocialCode: String?=null,

        /**
         * 出生信用代码
         */
        var initialSocialCode: String?=null,

        /**
         * 计划装货开始时间
         */
        var planConsignerStartTime: String?=null,

        /**
         * 计划装货结束时间
         */
        var planConsignerEndTime: String?=null,

        /**
         * 运输期限
         */
        var transLimitTime: Long=0L,

        /**
         * 运输合同编号：一个运输合同对应一卖一买编号
         */
        var transBillNo: String?=null,

        /**
         * 预装重量：发货单位承诺的货物重量
         */
        var preLoadWeight: Double=0.00,

        /**
         * 预装件数
         */
        var preLoadItemNum: Double=0.00,

        /**
         * 货源编号
         */
        var goodsSupplyNo: String?=null,

        /**
         * SoEntrustTrans：ECMS合约;
        DaCodeMaterialType：自提合约（物资码）;
        LfTransOrderType：零单合约;
        OccaTransOrderType：临时合约;
        YubaoBillType：预提交合约;
        ProductBrushOrder：产品刷单合约
         */
        var noticeType: String?=null,

        /**
         * 货物准备时间
         */
        var preparationTime: String?=null,

        /**
         *  货物装车时间
         */
        var loadTime: String?=null,

        /**
         * 创建时间
         */
        var gmtCreate: String?=null,

        /**
         * 运单状态 0:草稿1:生效；2:未生效（运单结束）；99:删除状态
         */
        var status: String?=null,

        /**
         * 产地企业
         */
        var consignerComnpanyVo: ConsignerComnpanyVo?=null,

        /**
         * 收货企业
         */
        var recipientCompanyVo: RecipientCompanyVo?=null,

        /**
         * 制单人企业、机构编码
         */
        var billMaker: String?=null,

        /**
         * 备注
         */
        var remark: String?=null,

        /**
         * productMonthOrder:产品月供;productTimeOrder:产品分时;InsteadSale:代销合约
         */
        var billSource: String?=null,

        /**
         * 结算状态，余额
         */
        var settleStatus: String?=null,

        /**
         * 超时取消状态，0：未超时取消
         */
        var cancelStatus: String?=null,

        /**
         * 取消原因说明
         */
        var cancelReason: String?=null,

        /**
         * 发货单位订单编号(外部data自动携带)：WCMS等生产单位内部订单编号，便于相关方核对信息
         */
        var consignerOfflineOrderCode: String?=null,

        /**
         * 收货单位订单编号：WCMS等生产单位内部订单编号，便于相关方核对信息
         */
        var recipientOfflineOrderCode: String?=null,

        /**
         *发货单位物资码
         */
        var consignerMaterialCode: String?=null,

        /**
         * 收货单位物资码
         */
        var recipientMaterialCode: String?=null
):Parcelable{
    // Writes the fields positionally, and createFromParcel relies on this exact sequence to read
    // them back.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceSocialCode)
        parcel.writeString(initialSocialCode)
        parcel.writeString(planConsignerStartTime)
        parcel.writeString(planConsignerEndTime)
        // Primitives carry no null marker, so transLimitTime and the two Double quantities always
        // take fixed slots, with zero standing in when nothing was set.
        parcel.writeLong(transLimitTime)
        parcel.writeString(transBillNo)
        parcel.writeDouble(preLoadWeight)
        parcel.writeDouble(preLoadItemNum)
        parcel.writeString(goodsSupplyNo)
        parcel.writeString(noticeType)
        parcel.writeString(preparationTime)
        parcel.writeString(loadTime)
        parcel.writeString(gmtCreate)
        parcel.writeString(status)
        // A flag of 0 means absent and 1 means present. For example, a null consignerComnpanyVo
        // writes only the 0, so the next value in the parcel is the recipient flag.
        if (consignerComnpanyVo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The nested object writes its own fields inline right after the flag, using the same
            // flags value.
            consignerComnpanyVo!!.writeToParcel(parcel, flags)
        }
        if (recipientCompanyVo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            recipientCompanyVo!!.writeToParcel(parcel, flags)
        }
        // These ten strings come after the optional objects, so any mismatch in either nested
        // format shifts every one of them.
        parcel.writeString(billMaker)
        parcel.writeString(remark)
        parcel.writeString(billSource)
        parcel.writeString(settleStatus)
        parcel.writeString(cancelStatus)
        parcel.writeString(cancelReason)
        parcel.writeString(consignerOfflineOrderCode)
        parcel.writeString(recipientOfflineOrderCode)
        parcel.writeString(consignerMaterialCode)
        parcel.writeString(recipientMaterialCode)
    }

    // Returning 0 declares no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WaybillDetail> = object : Parcelable.Creator<WaybillDetail> {
            // Kotlin evaluates the arguments left to right, so each read lines up with the
            // matching write. Each nested creator must consume exactly the bytes its writeToParcel
            // produced, or every later string is misread.
            override fun createFromParcel(parcel: Parcel): WaybillDetail {
                return WaybillDetail(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else ConsignerComnpanyVo.CREATOR.createFromParcel(parcel),
                        if (parcel.readInt() != 0) RecipientCompanyVo.CREATOR.createFromParcel(parcel) else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            // Returns an array of nulls for the framework to fill.
            override fun newArray(size: Int): Array<WaybillDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

}
