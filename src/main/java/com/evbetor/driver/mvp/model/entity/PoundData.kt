package com.evbetor.driver.mvp.model.entity

/**
 * 磅单数据
 */
data class PoundData(
    var gmtCreate: String? = null,
    var gmtModified: String? = null,
    var transBillNo: String? = null,
    var recipientPoundNo: String? = null,
    var recipientMaterialCode: String? = null,
    var recipientMaterialLabel: String? = null,
    var recipientOnePoundTime: String? = null,
    var recipientSecondPoundTime: String? = null,
    var recipientPoundImg: String? = null,
    var recipientPoundSource: String? = null,
    var recipientGrossWeight: Double = 0.0,
    var recipientTareWeight: Double = 0.0,
    var recipientNetWeight: Double = 0.0,
    var recipientDecuctWeight: Double = 0.0,
    var recipientWrapWeight: Double = 0.0,
    var recipientRealWeight: Double = 0.0,
    var recipientPoundItemNumber: Int = 0,
    var consignerPoundNo: String? = null,
    var consignerMaterialCode: String? = null,
    var consignerMaterialLabel: String? = null,
    var consignerOnePoundTime: String? = null,
    var consignerSecondPoundTime: String? = null,
    var consignerPoundImg: String? = null,
    var consignerPoundSource: String? = null,
    var consignerTareWeight: Double = 0.0,
    var consignerGrossWeight: Double = 0.0,
    var consignerNetWeight: Double = 0.0,
    var consignerDeductWeight: Double = 0.0,
    var consignerWrapWeight: Double = 0.0,
    var consignerPoundItemNumber: Int = 0
)
