/*
 * Holds three flags for driver, car and wallet authentication, all false initially.
 */
package com.evbetor.driver.mvp.model.entity

data class Certification(
    var driverAuth : Boolean = false,
    var carAuth : Boolean = false,
    var bankCardAuth : Boolean = false //钱包认证
)
