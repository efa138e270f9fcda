/*
 * Holds nine string properties, all nullable and null by default, so any subset can be set.
 */
package com.evbetor.driver.mvp.model.entity

data class LoadVehicleTrajectory(
    var adr: String? = null,
    var drc: String? = null,
    var lat: String? = null,
    var lon: String? = null,
    var spd: String? = null,
    var utc: String? = null,
    var province: String? = null,
    var city: String? = null,
    var country: String? = null)
