/*
 * Holds a model and a weakly referenced view for MVP screens. It subscribes Rx streams on the IO
 * scheduler and delivers results on the Android main thread. attachView must run before getView or
 * addSubscribe because the reference is lateinit. After detachView, getView throws on the cleared
 * reference.
 */
package com.evbetor.baselib.base

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

open class BasePresenter<V : IView, M : IModel>(
        model: M
) : IPresenter<V> {

    private lateinit var weakReference: WeakReference<V>
    /**
     * The JvmName keeps the generated Java getter from clashing with getMModel.
     */
    @get:JvmName("mModel")
    var mModel: M = model

    fun getMModel(): M = mModel

    val view: V
        @JvmName("view") get() = getView()

    val mView: V
        @JvmName("mView") get() = getView()

    override fun attachView(view: V) {
        weakReference = WeakReference(view)
    }
    fun getView(): V{
        return weakReference.get()!!
    }

    fun <T> addSubscribe(observable: Observable<T>?,
                         observer: Observer<T>?){
        if (observable != null && observer != null) {
            val compose = observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(weakReference.get()?.bindLifecycle())
            compose.subscribe(observer)
        }
    }

    override fun detachView() {
        weakReference.clear()
    }
}
