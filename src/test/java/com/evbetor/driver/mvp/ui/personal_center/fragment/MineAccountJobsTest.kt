/*
 * Covers the Mine tab's account actions end to end: signing out, account deletion through its web
 * page, and WeChat binding and unbinding. Each result is checked on screen and in the server's
 * registrations, tokens or users. Each test opens MainActivity directly on the Mine tab, without
 * building SplashActivity first, after marking the certification prompt as seen. The WeChat test
 * packs an auth reply the way the WeChat SDK does and sends it to the app, then builds the
 * WXEntryActivity that this starts.
 */
package com.evbetor.driver.mvp.ui.personal_center.fragment

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import backend.list
import backend.obj
import backend.str
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.R
import com.evbetor.driver.await
import com.evbetor.driver.confirmDialog
import com.evbetor.driver.mvp.ui.activity.LoginActivity
import com.evbetor.driver.mvp.ui.activity.MainActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.signIn
import com.evbetor.driver.started
import com.evbetor.driver.tap
import com.evbetor.driver.wxapi.WXEntryActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account jobs of the Mine tab: sign out, account deletion, WeChat bind and unbind. */
@RunWith(RobolectricTestRunner::class)
class MineAccountJobsTest {

    private val server = BackendServer.start().apply { reset() }
    /**
     * Runs after the reset in the line above. The returned driver keeps the access token that the
     * sign-out test later looks up at the server.
     */
    private val driver = signIn(server)

    private fun mineTab(): MainActivity {
        // Marked as seen first, so the once-a-day prompt does not show over the tab.
        MainTabs.seenTodaysCertificationPrompt()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.item_mine
        // Waits until a MineFragment is attached and visible, so mine() can find its views.
        await { main.supportFragmentManager.fragments.any { it is MineFragment && it.isVisible } }
        return main
    }

    /** a text of the Mine tab (the other tabs hold views of the same ids) */
    private fun MainActivity.mine(id: Int): String =
        supportFragmentManager.fragments.single { it is MineFragment }.requireView().findViewById<TextView>(id).text.toString()

    /**
     * Only the registrations of user D0001, the signed-in driver.
     */
    private fun registrations() = server.state.list("registrations").filter { it.str("userId") == "D0001" }

    @Test
    fun signingOutUnregistersTheDeviceEndsTheTokenAndOpensLogin() {
        val main = mineTab()
        // The registration appears in the background, and the wait makes sure there is one for
        // sign-out to remove.
        await { registrations().isNotEmpty() }
        main.tap(R.id.btn_sign_out)
        confirmDialog()

        started(LoginActivity::class.java)
        assertTrue(registrations().isEmpty())
        // The token is gone at the server and also in UserManager's user.
        assertNull(server.state.obj("tokens").get(driver.access_token))
        assertNull(UserManager.instance.user.access_token)
        assertTrue(main.isFinishing)
    }

    @Test
    fun accountDeletionOpensItsPageWhichSignsTheDriverOut() {
        mineTab().tap(R.id.rl_log_out)
        confirmDialog()

        val intent = started(WebTitleActivity::class.java)
        val page = Robolectric.buildActivity(WebTitleActivity::class.java, intent).setup().get()
        assertEquals("账户注销", intent.getStringExtra("title"))
        // The page hosts a com.tencent.smtt.sdk.WebView, and its view is cast to
        // android.webkit.WebView so the shadow can report loads and JS interfaces.
        val web = (page.findViewById<ViewGroup>(R.id.web_view_parent).getChildAt(0) as com.tencent.smtt.sdk.WebView).view as android.webkit.WebView
        assertEquals("${server.url}/driver/accountDel?", shadowOf(web).lastLoadedUrl)
        // the page's script, done: qy.quit()
        val qy = shadowOf(web).getJavascriptInterface("qy")
        // The bridge method is called by reflection, as the page's script would call it.
        // isAccessible lets it run whatever its declared visibility.
        qy.javaClass.getDeclaredMethod("quit").apply { isAccessible = true }.invoke(qy)
        started(LoginActivity::class.java)
        // Calling quit signs the driver out, so the token is cleared here too.
        assertNull(UserManager.instance.user.access_token)
    }

    @Test
    fun weChatBindsWithTheCodeWeChatHandsBackAndUnbinds() {
        val main = mineTab()
        assertEquals("未绑定", main.mine(R.id.tv_wechat_name))
        main.tap(R.id.rl_bind_wechat) // asks WeChat for a code; WeChat answers through the app's callback screen
        // A successful auth reply with code wx-code-1 and state qy_wechat_login, written into a
        // Bundle by the SDK's own toBundle.
        val answer = Bundle().also { SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code-1"; state = "qy_wechat_login" }.toBundle(it) }
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // Sends the reply to the app's own package through the SDK channel. This starts
        // WXEntryActivity, which the next line builds from the started intent.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), MMessageActV2.Args().apply {
            targetPkgName = RuntimeEnvironment.getApplication().packageName
            content = "weixin://sendresp"
            bundle = answer
        })
        Robolectric.buildActivity(WXEntryActivity::class.java, started(WXEntryActivity::class.java)).setup()

        // After binding, both the WeChat name and the displayed name read 王师傅.
        await { main.mine(R.id.tv_wechat_name) == "王师傅" }
        assertEquals("王师傅", main.mine(R.id.tv_name))
        assertTrue(server.state.list("users").single { it.str("phone") == "13800000001" }.get("wechatBind").asBoolean)
        assertEquals(true, UserManager.instance.user.user_name?.wechatBind)

        // The same row, tapped while bound, asks for confirmation and then unbinds.
        main.tap(R.id.rl_bind_wechat)
        confirmDialog()
        await { main.mine(R.id.tv_wechat_name) == "未绑定" }
        // Once unbound, the displayed name goes back to 王建国.
        assertEquals("王建国", main.mine(R.id.tv_name))
        assertFalse(server.state.list("users").single { it.str("phone") == "13800000001" }.get("wechatBind").asBoolean)
    }
}
