/*
 * A node in the adapter library's node tree whose child nodes come from its Fields list.
 */
package com.evbetor.driver.mvp.model.entity

import com.chad.library.adapter.base.entity.node.BaseNode

data class CarrierFields(
    var fieldName: String? = null,
    var fieldLabel: String? = null,
    var fieldCustomTitle: String? = null,
    var dtoName: String? = null,
    var classic: String? = null,
    var titleEdit: String? = null,
    var children: List<Fields>? = null
) : BaseNode() {
    /**
     * Each read returns a fresh copy, so changes to it leave children untouched; null children
     * give a null list.
     */
    override val childNode: MutableList<BaseNode>?
        get() = children?.toMutableList()
}
