/*
 * Holds one vehicle's driving-license record: vehicle details, validity dates, measurements, owner
 * contact data and license or vehicle photos. Every property is a mutable nullable String that
 * defaults to null, so a record can be built empty and filled field by field. Dates, masses and
 * sizes stay plain text, so no format, unit or range is checked here. Most photos have two
 * properties, a url and a path, that are set independently and can disagree.
 */
package com.evbetor.driver.mvp.model.entity

/**
 * As a data class, equals, hashCode, toString and copy all use every constructor property. With
 * all defaults, DrivingLicense() gives a record of nulls, and two such records are equal. Since
 * the properties are var and part of hashCode, changing one while the instance sits in a HashSet
 * or is a HashMap key changes its hash and can make it unfindable there.
 */
data class DrivingLicense(
        /**
         * 车辆识别代码（车架号）
         */
        var vehicleIdentificationNo: String? = null,
        /**
         * 引擎编号
         */
        var engineNo: String? = null,
        /**
         * 车辆类型
         */
        var vehicleType: String? = null,
        /**
         * 燃料类型
         */
        var fuelType: String? = null,
        /**
         * 总质量
         */
        var totalQuality: String? = null,
        /**
         * 吨位
         */
        var tonnageCapacity: String? = null,
        /**
         * 牵引质量
         */
        var drawQuality: String? = null,
        /**
         * 整备质量
         */
        var curbQuality: String? = null,
        /**
         * 强制报废期止
         */
        var forceScrapValidity: String? = null,
        /**
         * 检验有效期止
         */
        var checkValidity: String? = null,
        /**
         * 车辆箱型类型
         */
        var carCargoBoxType: String? = null,
        /**
         * 车辆所属地址
         */
        var location: String? = null,

        /**
         * 行驶证主照片url
         */
        var drivingLicenseMainPic: String? = null,
        /**
         * 行驶证主照片路径
         */
        var drivingLicenseMainPicPath: String? = null,
        /**
         * 行驶证附页照片url
         */
        var drivingLicenseExtendPic: String? = null,
        /**
         * 行驶证附页照片路径
         */
        var drivingLicenseExtendPicPath: String? = null,
        /**
         * 行驶证检验页url
         */
        var drivingLicenseCheckPic: String? = null,
        /**
         * 行驶证检验页路径
         */
        var drivingLicenseCheckPicPath: String? = null,
        /**
         * 车辆注册日期
         */
        var registerDate: String? = null,


        /**
         * 车辆照片url
         */
        var drivingLicenseCarPic: String? = null,
        /**
         * 车辆照片路径
         */
        var drivingLicenseCarPicPath: String? = null,
        /**
         * 品牌名称
         */
        var brandName: String? = null,
        /**
         * 品牌型号
         */
        var modelNo: String? = null,
        /**
         * 发证日期
         */
        var issueDate: String? = null,
        /**
         * 使用性质
         */
        var useCharacter: String? = null,
        /**
         * 车长
         */
        var carLength: String? = null,
        /**
         * 车宽
         */
        var carWidth: String? = null,
        /**
         * 车高
         */
        var carHeight: String? = null,
        /**
         * 底盘高度
         */
        var chassisHeight: String? = null,
        /**
         * 核载
         */
        var personCapacity: String? = null,

        /**
         * 车辆所有人照片url
         */
        var carOwnerPic: String? = null,
        /**
         * 车辆所有人 身份证号码
         */
        var carOwnerCode: String? = null,
        /**
         * 联系电话
         */
        var contactTel: String? = null
)
