/*
 * Holds a record of nine optional strings, each defaulting to null, so any subset may be set.
 */
package com.evbetor.driver.mvp.model.entity

data class FromData(
    var id: String? = null,
    var version: String? = null,
    var sourceSocialCode: String? = null,
    var socialName: String? = null,
    var functionKey: String? = null,
    var keysName: String? = null,
    var functionName: String? = null,
    var modelString: String? = null,
    var ruleString: String? = null
)
