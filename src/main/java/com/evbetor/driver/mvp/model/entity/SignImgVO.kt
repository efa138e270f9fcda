/*
 * Holds sign data for a consigner and a recipient side by side: config id, credit code, longitude,
 * latitude, device id, image, time and method for each side.
 */
package com.evbetor.driver.mvp.model.entity

/**
 * Every property has a default, so it can be built with no arguments; numbers start at zero and
 * strings at null.
 */
data class SignImgVO(
    var consignerSignConfigId: Long = 0,
    var consignerCorpSocialCreditCode: String? = null,
    var consignerSignGeoLongitude: Double = 0.0,
    var consignerSignGeoLatitude: Double = 0.0,
    var consignerSignDeviceId: String? = null,
    var consignerSignImg: String? = null,
    var consignerSignTime: String? = null,
    var consignerSignMethod: String? = null,
    var recipientSignConfigId: Long = 0,
    var recipientCorpSocialCreditCode: String? = null,
    var recipientSignGeoLongitude: Double = 0.0,
    var recipientSignGeoLatitude: Double = 0.0,
    var recipientSignDeviceId: String? = null,
    var recipientSignImg: String? = null,
    var recipientSignTime: String? = null,
    var recipientSignMethod: String? = null
)
