/*
 * Pairs a nullable mutable Point list with a nullable sign configuration.
 */
package com.evbetor.driver.mvp.model.entity

data class CheckPoint(
    var list: MutableList<Point>? = null,
    var signConfigDto: SignConfigDto? = null
)
