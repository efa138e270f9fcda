/*
 * Holds a point record with location, radius and display fields; every property is mutable and has
 * a default.
 */
package com.evbetor.driver.mvp.model.entity

/**
 * Because each parameter has a default, a no-argument constructor exists, giving zero coordinates
 * and radius, false enable, signType 0 and null strings and list.
 */
data class Point(var id: String? = null,
                 var companyId: String? = null,
                 var corpSocialCreditCode: String? = null,
                 var signType: Int = 0,
                 var longitude: Double = 0.0,
                 var latitude: Double = 0.0,
                 var pointName: String? = null,
                 var pointAddress: String? = null,
                 var material: String? = null,
                 var attentionNote: String? = null,
                 var img: String? = null,
                 var radius: Double = 0.0,
                 var enable: Boolean = false,
                 var materialCodeList: List<String>? = null)
