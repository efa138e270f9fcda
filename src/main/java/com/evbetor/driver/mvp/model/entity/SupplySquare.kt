package com.evbetor.driver.mvp.model.entity

import android.os.Parcelable
import com.chad.library.adapter.base.entity.SectionEntity
import kotlinx.parcelize.Parcelize

/**
 * 货源广场的货源（竞价列表中 isHeader 为 true 的是分组标题 headerName）
 */
@Parcelize
data class SupplySquare(
    override val isHeader: Boolean = false,
    var headerName: String? = null,
    var id: String? = null,
    var businessNo: String? = null,
    var businessType: String? = null,
    var showTags: String? = null,
    var interconnection: Boolean = false,
    var generateTransBillPattern: String? = null,
    var billMakerTime: String? = null,
    var sourceCompanyName: String? = null,
    var sourceSocialCode: String? = null,
    var goodsName: String? = null,
    var cargoInfo: String? = null,
    var priceInfo: String? = null,
    var priceUnit: String? = null,
    var biddingAmount: String? = null,
    var lowestOffer: String? = null,
    var highestOffer: String? = null,
    var totalWeight: String? = null,
    var restMainAmount: String? = null,
    var restMainTotalNum: String? = null,
    var totalCarAmount: String? = null,
    var restCarAmount: String? = null,
    var grabNumMin: String? = null,
    var grabNumMax: String? = null,
    var allowRoadWasteRate: String? = null,
    var containerRequire: String? = null,
    var effectiveDate: String? = null,
    var expirationDate: String? = null,
    var consignorAddressCode: String? = null,
    var consignerAddress: String? = null,
    var consignerCorpSocialCreditCode: String? = null,
    var consignerMaterialCode: String? = null,
    var consignerGeoLatitude: Double? = null,
    var consignerGeoLongitude: Double? = null,
    var recipientAddressCode: String? = null,
    var recipientAddress: String? = null,
    var recipientCorpSocialCreditCode: String? = null,
    var recipientMaterialCode: String? = null,
    var recipientGeoLatitude: Double? = null,
    var recipientGeoLongitude: Double? = null,
    var carrierName: String? = null,
    var carrierContactName: String? = null,
    var carrierContactTel: String? = null,
    var carNo: String? = null,
    var status: String? = null
) : SectionEntity, Parcelable
