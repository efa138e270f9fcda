/*
 * Holds one goods category record: an integer id and isOnline flag, nullable strings such as
 * goodsCode, pics and description, and origialPrice and offPrice that default to 0.0.
 */
package com.evbetor.driver.mvp.model.entity

data class ChildCategory(
    var id : Int = 0,
    var isOnline : Int = 0,
    var paymentCategory : String? = null,
    var paymentCategoryComment : String? = null,
    var goodsCode : String? = null,
    var parentCategoryVo : String? = null,
    var goodsTimes : String? = null,
    var offContent : String? = null,
    var pics : String? = null,
    var description : String? = null,  //商品说明
    var publisherCode : String? = null,
    var origialPrice : Double = 0.0,
    var offPrice : Double = 0.0
)
