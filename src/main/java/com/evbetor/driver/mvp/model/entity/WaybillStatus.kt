package com.evbetor.driver.mvp.model.entity

/**
 * Every parameter has a default, so a no-argument constructor exists.
 */
data class WaybillStatus(var key:String? =null,var name:String? =null, var value:String? =null, var isCancel:Boolean = false,
                         var isFirst:Boolean = false, var isLast:Boolean =false)
