package com.evbetor.driver.mvp.model.entity

/**
 * 车辆所有人
 */
data class CarOwnerDto(
    /**
     * 车主姓名
     */
    var vehicleLicenseOwner: String? = null,

    /**
     * 车主手机号
     */
    var carOwnerTel: String? = null,

    /**
     * 车主照片
     */
    var carOwnerPic: String? = null,

    /**
     * 车主主键
     */
    var carOwnerCode: String? = null

)
