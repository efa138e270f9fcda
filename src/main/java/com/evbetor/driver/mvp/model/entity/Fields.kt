/*
 * Holds one field's configuration as a mutable record of strings, flags and lists, and links
 * fields into a tree through children. Extending BaseNode lets a node-based RecyclerView adapter
 * walk that tree through childNode.
 */
package com.evbetor.driver.mvp.model.entity

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * As a data class, equals, hashCode and copy use only these constructor properties. Copy is
 * shallow, so a copied field shares its lists, children included, with the source.
 */
data class Fields(
    var fieldName: String? = null,
    var fieldLabel: String? = null,
    var fieldCustomTitle: String? = null,
    var fieldType: String? = null,
    var multiple: Boolean = false,
    var visible: Boolean = false,
    var searchVisible: Boolean = false,
    var searchType: String? = null,
    var searchDicName: String? = null,
    var minWidth: String? = null,
    var valueApiName: String? = null,
    var fieldOrigin: String? = null,
    var fieldAction: String? = null,
    var fieldActionTitle: String? = null,
    var fieldActionEnableCondition: String? = null,
    var prefix: String? = null,
    var prefixType: String? = null,
    var prefixText: String? = null,
    var affix: String? = null,
    var affixType: String? = null,
    var affixText: String? = null,
    var screct: String? = null,
    var screctSubstr: String? = null,
    var screctLen: String? = null,
    var dicName: String? = null,
    var dialogName: String? = null,
    var systemRequired: String? = null,
    var labelColor: String? = null,
    var valueColor: String? = null,
    var required: String? = null,
    var dic: List<Dic>? = null,
    var regExpTextArray: List<Dic>? = null,
    var enableEdit: String? = null,
    var defaultValueType: String? = null,
    var rules: MutableList<String>? = null,
    var imgPath: String? = null,
    var defaultValue: String? = null,
    var submitValue: String? = null,
    var defaultValueList: ArrayList<String> = arrayListOf(),
    var submitValueList: ArrayList<String> = arrayListOf(),
    var valueParam: MutableList<String>? = null,
    var uploadImgMethod: MutableList<String>? = null,
    var valueSource: String? = null,
    var miniAndMobileVisible: Boolean = false,
    var parentFieldName: String? = null,
    var columnButtonList: List<ColumnButtons>? = null,
    var isShowNoPicture: Boolean = false,
    var isShowHint: Boolean = true,
    var classic: String? = null,
    var titleEdit: String? = null,
    var children: MutableList<Fields>? = null
) : BaseNode() {
    // The screens set the two flags under these names.
    var showHint: Boolean
        // Without these JvmName annotations the setter would compile to setShowHint(boolean), the
        // same JVM signature Kotlin already gives the setter of isShowHint, and the class would
        // not compile.
        @JvmName("showHint") get() = isShowHint
        @JvmName("showHint") set(value) { isShowHint = value }
    // Forwards to isShowNoPicture and is renamed for the same reason as showHint.
    var showNoPicture: Boolean
        @JvmName("showNoPicture") get() = isShowNoPicture
        @JvmName("showNoPicture") set(value) { isShowNoPicture = value }

    // Returns null when children is null, and otherwise a fresh copy on every read, so adding to
    // or removing from the returned list leaves children unchanged.
    override val childNode: MutableList<BaseNode>?//实现父子结点接口，供recyclerview使用
        get() = children?.toMutableList<BaseNode>()
}
