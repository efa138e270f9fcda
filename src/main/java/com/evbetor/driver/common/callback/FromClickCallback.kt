/*
 * Receives the Fields entry that the user clicked in a pop-up list.
 */
package com.evbetor.driver.common.callback

import com.evbetor.driver.mvp.model.entity.Fields

interface FromClickCallback {

    /**
     * 弹出列表点击回调
     */
    fun currentClickFromData(fields: Fields)
}
