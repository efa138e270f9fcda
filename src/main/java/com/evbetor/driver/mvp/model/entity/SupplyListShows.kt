/*
 * Pairs a supply name with a material label, both null by default.
 */
package com.evbetor.driver.mvp.model.entity

data class SupplyListShows (
    var supplyName: String? = null,
    var materialLabel: String? = null,
)
