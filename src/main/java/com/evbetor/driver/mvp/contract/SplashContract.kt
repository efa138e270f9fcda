/*
 * Contracts for the splash screen's base-address switch. The view reports its version code, and
 * the model sends a parameter map and emits an Int inside BaseResult. The presenter hands that Int
 * to a callback.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.common.callback.RequestCallback

import io.reactivex.Observable

import java.util.HashMap

interface SplashContract {
    interface ISplashPresenter{
        fun changeBaseUrl(requestCallback: RequestCallback<Int>)
    }

    interface ISplashModel{
        fun changeBaseUrl(hashMap: Map<String, Any?>):Observable<BaseResult<Int>>
    }

    interface ISplashView : IView {
        fun getVersionCode():String
    }
}
