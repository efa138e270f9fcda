/*
 * A node for the library's node-tree adapter, with fields as its children.
 */
package com.evbetor.driver.mvp.model.entity

import com.chad.library.adapter.base.entity.node.BaseNode

class Template(
        var id: String? = null,
        var title: String? = null,
        var type: String? = null,
        var fields: MutableList<Fields>? = null
) : BaseNode() {
    /**
     * Returns a new list copy on each read, or null when fields is null.
     */
    override val childNode: MutableList<BaseNode>?
        get() = fields?.toMutableList()
}
