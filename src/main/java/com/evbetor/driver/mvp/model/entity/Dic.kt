/*
 * Label and value pair with an optional field name.
 */
package com.evbetor.driver.mvp.model.entity

data class Dic(
    var label: String? = null,
    var value: String? = null,
    var fieldName: String? = null
) {
    /**
     * Delegates to the defaults constructor, so fieldName stays null.
     */
    constructor(label: String?, value: String?) : this() {
        this.label = label
        this.value = value
    }
}
