package com.evbetor.driver.mvp.model.entity

/**
 * 找货列表的一行（由货源 map 转来，隐藏字段为 "******"）
 */
data class GoodsData(
    var goodsSupplyNo: String? = null,
    var gmtCreate: String? = null,
    var consignerCompanyName: String? = null,
    var consignerCorpSocialCreditCode: String? = null,
    var consignerMaterialCode: String? = null,
    var consignerMaterialLabel: String? = null,
    var consignerAddressCode: String? = null,
    var recipientCompanyName: String? = null,
    var recipientCorpSocialCreditCode: String? = null,
    var recipientMaterialCode: String? = null,
    var recipientMaterialLabel: String? = null,
    var recipientAddressCode: String? = null,
    var carrierJsonInfo: String? = null,
    var carrierNames: String? = null,
    var effectiveDate: String? = null,
    var expirationDate: String? = null,
    var restMainAmount: String? = null,
    var restCarAmount: String? = null,
    var otherFields: String? = null
)
