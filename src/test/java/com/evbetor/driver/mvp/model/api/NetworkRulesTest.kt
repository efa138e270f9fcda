/*
 * Checks the network layer's rules on their own under BaseApp. It covers which envelopes
 * BaseObserver treats as success, how BaseResponseParser unwraps data or raises the server's
 * message, and that an unknown token broadcasts the logout. It also checks that LocalServer
 * rewrites release addresses to the test backend. Envelopes are built in memory where possible;
 * the other calls go to the backend, whose state is reset for each test.
 */
package com.evbetor.driver.mvp.model.api

import android.app.Activity
import backend.BackendServer
import com.evbetor.baselib.base.BaseApp
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.CustomGsonConverterFactory
import com.evbetor.driver.common.parser.RequestInterceptor
import com.evbetor.driver.mvp.model.ChangePwdModel
import com.evbetor.driver.mvp.model.MainModel
import com.evbetor.driver.mvp.model.UserModel
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.VersionInfo
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rxhttp.RxHttpPlugins
import rxhttp.toParser
import rxhttp.wrapper.exception.ParseException
import rxhttp.wrapper.param.RxBaseHttp

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class NetworkRulesTest {

    private val server = BackendServer.start().apply { reset() }

    /** "ok", or the messages BaseObserver hands to onError */
    private fun <T> outcome(source: Observable<T>): List<String> {
        // got is returned right after subscribe, so only outcomes delivered before subscribe
        // returns are counted.
        val got = ArrayList<String>()
        source.subscribe(object : BaseObserver<T>() {
            override fun onSuccess(t: T?) { got.add("ok") }

            override fun onError(vararg msg: String) { got.addAll(msg) }
        })
        return got
    }

    private fun login(phone: String) = UserModel().login(hashMapOf("username" to phone, "password" to "driver123", "grant_type" to "password")).blockingFirst()

    @Test
    fun baseObserverPassesOnlyWhatTheEnvelopeMarksAsSuccess() {
        // With success set, code 200 passes.
        assertEquals(listOf("ok"), outcome(Observable.just(BaseResult(code = 200, success = true, data = 1))))
        // Code 200 alone is not success: onError gets msgDesc, then msgKey.
        assertEquals(listOf("已过期", "expired"), outcome(Observable.just(BaseResult<Any>(code = 200, msgDesc = "已过期", msgKey = "expired"))))
        // BaseV1Result counts code 0 as success.
        assertEquals(listOf("ok"), outcome(Observable.just(BaseV1Result<Any>(code = 0))))
        // A real call: the backend refuses an unregistered phone, and its message reaches onError.
        assertEquals(listOf("该手机号未注册"), outcome(ChangePwdModel().sendVerifyCode(hashMapOf("phone" to "13911112222"))))
    }

    @Test
    fun baseResponseParserGivesTheDataOrThrowsTheServersMessageAndKey() = runBlocking {
        // RxHttp must be set up with the app's interceptor and converter before any RxBaseHttp
        // call is made.
        RxHttpPlugins.init(OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build()).setConverter(CustomGsonConverterFactory.create())
        val version = RxBaseHttp.postJson("/app/v2/version/getLatestVersion").add("versionCode", "2.3.50").add("type", 1)
            .toParser(object : BaseResponseParser<VersionInfo>() {}).await()
        // Asking with 2.3.50 returns the 2.3.51 version the backend holds, unwrapped from its
        // envelope.
        assertEquals("2.3.51", version.versionCode)

        val refused = try {
            RxBaseHttp.postJson("/v1/app/user/wechat/unBind").addHeader("Authorization", "Bearer ${login("13800000001").access_token}")
                .toParser(object : BaseResponseParser<String>() {}).await()
        } catch (e: ParseException) {
            // A refusal throws ParseException, with the server's code as errorCode and a message
            // that carries the server's text and key.
            e.errorCode + " " + e.message
        }
        assertEquals("500 当前账号未绑定微信-qy-wechat_not_bind", refused)
    }

    @Test
    fun anExpiredTokenBroadcastsTheLogout() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Registers a live activity with AppManager for the logout path; it is removed at the end
        // so later tests do not see it.
        AppManager.addActivity(activity)
        // A token the backend does not know.
        UserManager.getInstance().upDateUser(User("expired-token", User.UserName(username = "13800000001")))

        outcome(MainModel().getNoReadPoint())

        val sent = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.map { it.action }
        // Exactly one broadcast is sent in this test, and it is the logout action.
        assertEquals(listOf("com.evbetor.driver.UserInfoExpiredReceiver"), sent)
        AppManager.removeActivity(activity)
    }

    @Test
    fun theReleaseAddressesTheSplashSetsLeadToDriverServer() {
        // Release addresses as the splash would set them, before pointUrls rewrites them.
        Url.BASE_URL = "https://appdriver.freight.example"
        Url.H5_URL = "https://hybrid.freight.example/"
        Url.LBS_URL = "203.0.113.10"
        LocalServer.pointUrls()
        RetrofitUrlManager.getInstance().putDomain("loginURL", LocalServer.url("https://dpassport.freight.example"))

        // The base URL maps to the backend, the H5 URL to the backend with a trailing slash, and
        // the LBS host to 127.0.0.1.
        assertEquals(listOf(server.url, server.url + "/", "127.0.0.1"), listOf(Url.BASE_URL, Url.H5_URL, Url.LBS_URL))
        // Login goes through the loginURL domain set above and returns the seed driver.
        assertEquals("王建国", login("13800000001").user_name?.realName)
    }
}
