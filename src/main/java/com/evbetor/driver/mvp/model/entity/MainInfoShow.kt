/*
 * Pairs a business type with an optional SupplyListShows list, both defaulting to null.
 */
package com.evbetor.driver.mvp.model.entity

data class MainInfoShow (
    var businessType: String? = null,
    var supplyListShows: List<SupplyListShows>? = null)
