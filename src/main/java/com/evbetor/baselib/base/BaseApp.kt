/*
 * Application base that installs MultiDex while the base context attaches, then publishes itself
 * as a static context and runs FileUtil.init in onCreate.
 */
package com.evbetor.baselib.base

import android.content.Context

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.evbetor.baselib.util.FileUtil

open class BaseApp : MultiDexApplication() {
    companion object {
        /**
         * Null until onCreate runs.
         */
        var mContext: Context? = null
        val context: Context?
            get() = mContext
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        mContext = this
        FileUtil.init()
    }
}
