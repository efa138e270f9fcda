/*
 * Groups a typed, titled template with its list of carrier field groups.
 */
package com.evbetor.driver.mvp.model.entity

class CarrierTemplate(
    var type: String? = null,
    var title: String? = null,
    var id: String? = null,
    val fields: List<CarrierFields>? = null
)
