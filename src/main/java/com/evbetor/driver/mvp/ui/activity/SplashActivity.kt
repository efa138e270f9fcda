/*
 * Splash screen that goes full screen, starts Baidu statistics and selects the server environment
 * before moving on to the advertising page. changeBaseUrl writes login, API, H5, OSS and LBS
 * addresses into Url for the chosen type, saves the type under "Global_Environment", then
 * registers three named domains with RetrofitUrlManager. It then opens AdvertisingPageActivity and
 * finishes itself without a transition animation. initViewAndData always passes 0, so the final
 * branch is used.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import com.baidu.mobstat.StatService
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.mvp.model.api.LocalServer
import com.evbetor.driver.mvp.model.entity.Url
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * 启动页
 */
class SplashActivity : BaseActivity1(), CancelAdapt {
    override fun getLayoutId(): Int {
        return 0
    }

    override fun initClick() {
    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun initViewAndData() {
        //设置全屏
        setFullScreen()
        //百度统计
        StatService.start(this)
        //使用正式环境地址
        changeBaseUrl(0)
    }

    //切换H5和请求接口地址
    private fun changeBaseUrl(urlType: Int) {
        // These locals repeat the chosen branch's API, H5 and login addresses so they can be
        // registered as named domains after the when block.
        var TEST_URL = ""
        var TEST_H5_URL = ""
        var TEST_LOGIN_URL = ""
        // Only 1 and 2 have their own branches, and each shows a toast naming its environment; any
        // other value, including 0, falls to else.
        when (urlType) {
            1 -> {
                Url.LOGIN_URL = "https://dpassport.test.freight.example"
                Url.BASE_URL = "https://appdriver.test.freight.example"
                Url.H5_URL = "https://hybrid.test.freight.example/"
                Url.OSS_URL = "http://public-test.oss.freight.example/"
                Url.LBS_URL = "203.0.113.11"
                ToastUtil.showShort( "测试环境")
                TEST_URL = "https://appdriver.test.freight.example"
                TEST_H5_URL = "https://hybrid.test.freight.example/"
                TEST_LOGIN_URL = "https://dpassport.test.freight.example"
            }
            2 -> {
                Url.LOGIN_URL = "https://dpassport.test.freight.example"
                Url.BASE_URL = "http://10.10.1.76:9988"
                Url.H5_URL = "http://10.10.1.66:8060/"
                Url.OSS_URL = "http://public-test.oss.freight.example/"
                Url.LBS_URL = "203.0.113.11"
                ToastUtil.showShort( "本地环境")
                TEST_URL = "http://10.10.1.76:9988"
                TEST_H5_URL = "http://10.10.1.66:8060/"
                TEST_LOGIN_URL = "https://dpassport.test.freight.example"
            }

            else -> {
                Url.LOGIN_URL = "https://dpassport.freight.example"//登录
                Url.BASE_URL = "https://appdriver.freight.example"//接口
                Url.H5_URL = "https://hybrid.freight.example/"//H5
                Url.OSS_URL = "https://pic.freight.example/"//OSS地址
                Url.LBS_URL = "203.0.113.10"
                TEST_URL = "https://appdriver.freight.example"
                TEST_H5_URL = "https://hybrid.freight.example/"
                TEST_LOGIN_URL = "https://dpassport.freight.example"
            }
        }

        //保存测试环境
        SpUtil.put("Global_Environment", urlType)
        // Called before the three putDomain calls, and each address passes through LocalServer.url
        // before it is registered.
        LocalServer.pointUrls()
        // Requests that name "loginURL", "baseURL" or "h5URL" as their domain get these base
        // addresses from RetrofitUrlManager.
        RetrofitUrlManager.getInstance().putDomain("loginURL", LocalServer.url(TEST_LOGIN_URL))
        RetrofitUrlManager.getInstance().putDomain("baseURL", LocalServer.url(TEST_URL))
        RetrofitUrlManager.getInstance().putDomain("h5URL", LocalServer.url(TEST_H5_URL))
        //启动页面跳转
        startActivity(Intent(getMActivity(), AdvertisingPageActivity::class.java))
        // Finishing removes the splash from the back stack, and overridePendingTransition(0, 0)
        // suppresses the switch animation.
        finish()
        overridePendingTransition(0, 0)
    }

}
