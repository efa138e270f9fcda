/*
 * View contract that presenters call for lifecycle binding, string resources and showing or hiding
 * a loading dialog.
 */
package com.evbetor.baselib.base

import com.trello.rxlifecycle2.LifecycleTransformer

interface IView{

    fun <T: Any?> bindLifecycle() : LifecycleTransformer<T>?

    fun getStringXml(id: Int): String

    fun showLoadingDialog(content: String, isCancel: Boolean)

    fun hideLoadingDialog()

}
