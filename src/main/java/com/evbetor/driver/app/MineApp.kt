/*
 * Application subclass that sets app-wide defaults and starts the third-party SDKs and the shared
 * HTTP client. The init block runs during construction and registers creator lambdas, which the
 * refresh library calls later whenever a layout needs a header or footer. onCreate then brings up
 * push, crash reporting, the WebView data directory, the X5 web core, the ad SDK and analytics
 * consent. It also configures the HTTP layer so that assembleParam runs on every outgoing request.
 */
package com.evbetor.driver.app

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.webkit.WebView

import cn.jpush.android.api.JPushInterface

import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.DeviceUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import com.evbetor.baselib.base.BaseApp
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.LogUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.CustomGsonConverterFactory
import com.evbetor.driver.common.parser.RequestInterceptor
import com.evbetor.driver.common.widget.CustomHeaderView
import com.evbetor.driver.mvp.model.api.SSLSocketClient
import com.brabevel.yesdk.YOUEAdSdk
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.business.YOUECustomController

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import rxhttp.RxHttpPlugins
import rxhttp.wrapper.cookie.CookieStore
import rxhttp.wrapper.param.Param

class MineApp : BaseApp(){

    /**
     * The footer lambda calls getString only when a footer is built, not during construction, so
     * the Application's base context is attached by then.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            //全局设置
            layout.setPrimaryColorsId(R.color.color_F5F6F5)
            layout.setHeaderHeight(70f)
            CustomHeaderView(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            layout.setFooterHeight(60f)
            //指定为经典Footer
            ClassicsFooter.REFRESH_FOOTER_NOTHING = getString(R.string.refresh_footer_text)
            // REFRESH_FOOTER_NOTHING is a static field, so each footer creation rewrites the "no
            // more data" text for every ClassicsFooter instance.
            return@setDefaultRefreshFooterCreator ClassicsFooter(context).let { classicsFooter ->
                classicsFooter.setPrimaryColorId(R.color.color_F5F6F5)
                classicsFooter.setTextSizeTitle(13f)
                classicsFooter
            }
        }
    }

    companion object {
        /**
         * Both accessors return whatever BaseApp.mContext holds, so they yield null until BaseApp
         * assigns it.
         */
        @JvmStatic
        fun getContext(): Context? = BaseApp.mContext

        val context: Context?
            @JvmName("context") get() = BaseApp.mContext

    }


    override fun onCreate() {
        super.onCreate()
        JPushInterface.setDebugMode(true)
        // init registers the SDK, then stopPush halts the push service, so this process starts
        // with push stopped.
        JPushInterface.init(this)
        JPushInterface.stopPush(this)

        //bugly
        CrashReport.setIsDevelopmentDevice(this,false)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        // On API 28+, separate processes may not share one WebView data directory. Every process
        // except the main one, whose name equals packageName, gets a suffix named after the
        // process. The !! throws if no process name is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if (packageName != processName) WebView.setDataDirectorySuffix(processName!!)
        }

        //x5内核初始化
        QbSdk.setDownloadWithoutWifi(true)
        // onViewInitFinished only logs whether the X5 core loaded; core-finished is ignored.
        val cb = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(b: Boolean) {
                //x5内核初始化完成的回调，b 表示x5内核是否成功装载
                LogUtil.e("MineApp", " onViewInitFinished is $b")
            }

            override fun onCoreInitFinished() {}
        }
        //x5内核参数设置
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // The settings are applied before initX5Environment so that the environment starts with
        // them.
        QbSdk.initTbsSettings(map)
        //预初始化X5内核的预初始化回调接口
        QbSdk.initX5Environment(applicationContext, cb)

        //初始化有益广告SDK
        YOUEAdSdk.initSDK(
            this, YOUEAdManager.Builder().appId("YOUR_YOUE_APP_ID")
                .appName(getString(R.string.app_name))
                .supportMultiProcess(false)
                .setCustomController(object : YOUECustomController() {
                    // Returning false refuses the ad SDK access to the device OAID.
                    override fun isAllowGetOaid(): Boolean {
                        return false
                    }
                })
                .setChannel(7)
                .build()
        )

        //初始化OkHttp
        RxHttpPlugins
            .init(
                OkHttpClient.Builder()
                    .cookieJar(CookieStore())
                    .writeTimeout(15000L, TimeUnit.MILLISECONDS)
                    .readTimeout(15000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(
                        SSLSocketClient.getSSLSocketFactory(),
                        SSLSocketClient.getX509TrustManager()
                    )
                    .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                    .addInterceptor(RequestInterceptor()).build()
            )
            .setDebug((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0, true)
            .setConverter(CustomGsonConverterFactory.create())
            .setOnParamAssembly { p: Param<*> -> assembleParam(p) }

        // Marks analytics as not yet authorized by the user.
        StatService.setAuthorizedState(this, false)
    }

    /**
     * 全局添加参数
     */
    private fun assembleParam(param: Param<*>): Param<*> {
        // The token is read on every request, so login and logout take effect without rebuilding
        // the client.
        val access_token: String? = UserManager.instance.user.access_token
        // Authorization and env are added only for a non-empty token. For example, token "abc"
        // yields "Bearer abc", while a null or "" token adds neither header.
        if (!access_token.isNullOrEmpty()) {
            param.addHeader("Authorization", "Bearer $access_token")
            param.addHeader("env", "pro")
        }
        // deviceId is sent on every request, whether or not a user is logged in.
        param.addHeader("deviceId", DeviceUtils.getAndroidID())
        return param
    }


    /**
     * Finds the running process whose pid matches this one and returns its name. Returns null for
     * a null context or when nothing matches.
     */
    private fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val manager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName
            }
        }
        return null
    }
}
