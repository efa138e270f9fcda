/*
 * Contract for attaching a view to a presenter and detaching it again.
 */
package com.evbetor.baselib.base

interface IPresenter<V>{

    fun attachView(view : V)

    fun detachView()

}
