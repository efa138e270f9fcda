package com.evbetor.driver.mvp.model.entity

/**
 * 银行卡
 */
data class BankCard(
    /**
     * 主键ID
     */
    var id: String? = null,

    /**
     * 卡包所有人Code
     */
    var cardPackageOwnerCode: String? = null,

    /**
     * 开户人联系电话
     */
    var cardHolderMobile: String? = null,

    /**
     * 开户人
     */
    var cardHolderName: String? = null,

    /**
     * 证件号码
     */
    var idCardNo: String? = null,

    /**
     * 开户银行
     */
    var accountBank: String? = null,

    /**
     * 备注
     */
    var remark: String? = null,

    /**
     * 银行卡号
     */
    var bankCardNumber: String? = null,

    /**
     * 银行名称
     */
    var bankName: String? = null

)
