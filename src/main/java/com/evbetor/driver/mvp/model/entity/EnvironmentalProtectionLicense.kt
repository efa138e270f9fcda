/*
 * Emission standard plus two nullable picture fields, all defaulting to null.
 */
package com.evbetor.driver.mvp.model.entity

data class EnvironmentalProtectionLicense(
    var emissionStandard: String? = null,
    var environmentalCertificatePic: String? = null,
    var environmental2CarListPic: String? = null
)
