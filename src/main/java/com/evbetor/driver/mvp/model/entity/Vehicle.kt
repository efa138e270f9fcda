package com.evbetor.driver.mvp.model.entity

/**
 * 车辆信息
 * */
data class Vehicle(
    var inCommonUse: Boolean = false,//当前使用
    var rejectReason: String? = null,//驳回原因
    var approveStatus: String? = null,//审核状态

    var cardPackageOwnerCode: String? = null,//车牌归属地编码
    var carNo: String? = null,//车牌号
    var carPlateColor: String? = null,//车牌颜色

    var carColor: String? = null,//车身颜色
    var carType: String? = null,//车辆车型
    var isHazardous: String? = null,//是否危化品

    var axleNum: String? = null,//轴数
    //行驶证
    var drivingLicense: DrivingLicense = DrivingLicense(),
    var carOwnerDto: CarOwnerDto = CarOwnerDto(),//车主个人信息
    //环保绿标
    var environmentalProtectionLicense: EnvironmentalProtectionLicense = EnvironmentalProtectionLicense(),
    var roadTransportLicence: RoadTransportLicence = RoadTransportLicence(),//道路运输证

    var vehicleIdentificationNo: String? = null,//VIN
    var engineNo: String? = null,//发动机号

    var vehicleType: String? = null,//车辆类型

    var fuelType: String? = null,//燃料类型

    var totalQuality: String? = null,//最大允许总质量
    var tonnageCapacity: String? = null,//核定载货质量
    var drawQuality: String? = null,//牵引质量

    var curbQuality: String? = null,//整备质量
    var forceScrapValidity: String? = null,//强制报废期止
    var checkValidity: String? = null,//检验有效期止

    var carCargoBoxType: String? = null,//载货方厢式

    var location: String? = null,//车辆所在地/车库定位

    //行驶证照片
    var drivingLicenseMainPic: String? = null,//行驶证正本
    var drivingLicenseMainPicPath: String? = null,//行驶证正本

    var drivingLicenseExtendPic: String? = null,//行驶证副本
    var drivingLicenseExtendPicPath: String? = null,//行驶证副本

    var drivingLicenseCheckPic: String? = null,//行驶证年检
    var drivingLicenseCheckPicPath: String? = null,//行驶证年检

    var registerDate: String? = null,//注册日期

    var drivingLicenseCarPic: String? = null,//车辆照片
    var drivingLicenseCarPicPath: String? = null,//车辆照片

    //环保绿标
    var brandName: String? = null,//品牌名称
    var modelNo: String? = null,//绿标编号

    var issueDate: String? = null,//发证日期
    var useCharacter: String? = null,//使用性质

    var carLength: String? = null,//车长
    var carWidth: String? = null,//车宽
    var carHeight: String? = null,//车高
    var chassisHeight: String? = null,//货箱底板距地面高度

    var personCapacity: String? = null,//乘坐人数

    //车主  身份证明为照片
    var carOwnerPic: String? = null,
    var carOwnerCode: String? = null,//证件号码
    var contactTel: String? = null,//联系电话
    var vehicleLicenseOwner: String? = null,//车辆所有人名称
    var carOwnerTel: String? = null,//车主电话


    var roadTransportLicenceNo: String? = null,//证件号码
    var roadTransportLicenceValidity: String? = null,//道路运输经营许可证期止
    var roadTransportLicencePic: String? = null,//证件照片
    var roadTransportLicencePicPath: String? = null//证件照片

)
