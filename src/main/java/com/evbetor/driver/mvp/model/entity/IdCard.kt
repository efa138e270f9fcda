/*
 * Nullable data holder for identity-card and driver details; equals, hashCode and copy come from
 * the data class.
 */
package com.evbetor.driver.mvp.model.entity

/**
 * Every property defaults to null, and idCardInfo can nest another IdCard of the same shape.
 */
data class IdCard(
    var name: String? = null,               //姓名
    var idCardNo: String? = null,           //身份证号
    var idPersonPic: String? = null,        //身份证正面照片链接
    var idPersonPicPath: String? = null,    //身份证正面照片路径
    var idNationalEmblemPic: String? = null,       //身份证反面照片链接
    var idNationalEmblemPicPath: String? = null,   //身份证反面照片路径
    var idValidity: String? = null,         //身份证有效期
    var driverName: String? = null,         //司机姓名
    var driverIdCard: String? = null,       //司机身份证号
    var idCardInfo: IdCard? = null)
