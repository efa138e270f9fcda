/*
 * Drives the account screens as a driver would: filling EditTexts, tapping buttons with tap, then
 * waiting with await and started for the backend's answer and the next screen. Each test checks
 * both the backend's stored state (users, smsCodes, tokens) and what the app saved in UserManager.
 * The backend is reset when each test instance is created. signIn is used where a test needs a
 * driver who is already signed in.
 */
package com.evbetor.driver.mvp.ui.activity

import android.widget.CheckBox
import android.widget.EditText
import backend.BackendServer
import backend.list
import backend.obj
import backend.str
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.R
import com.evbetor.driver.await
import com.evbetor.driver.signIn
import com.evbetor.driver.started
import com.evbetor.driver.tap
import com.evbetor.driver.text
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The account jobs of the login screen and the screens it opens, and the forced logout. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val server = BackendServer.start().apply { reset() }

    private fun LoginActivity.fill(phone: String, password: String) {
        findViewById<EditText>(R.id.et_login_phone).setText(phone)
        findViewById<EditText>(R.id.et_login_passwd).setText(password)
    }

    @Test
    fun loginSavesTheDriverAndOpensTheMainScreenWithItsFourTabs() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.fill("13800000001", "driver123")
        login.tap(R.id.btn_login)

        // started waits for the intent that opened MainActivity, and the screen is built from that
        // intent, as the system would do.
        val main = Robolectric.buildActivity(MainActivity::class.java, started(MainActivity::class.java)).setup().get()
        val user = UserManager.instance.user
        assertEquals("王建国", user.user_name?.realName)
        // The backend maps each issued token to its phone, so this ties the saved token to the
        // seed driver.
        assertEquals("13800000001", server.state.obj("tokens").str(user.access_token!!))
        assertTrue(login.isFinishing)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        val tabs = listOf(R.id.item_home to "HomeFragment", R.id.item_find_goods to "CompanyFragment",
            R.id.item_msg to "MessageFragment", R.id.item_mine to "MineFragment")
        for ((item, fragment) in tabs) {
            navigation.selectedItemId = item
            // singleOrNull gives null while no fragment or several fragments are visible, so await
            // waits until the switch has settled.
            assertEquals(fragment, await { main.supportFragmentManager.fragments.singleOrNull { it.isVisible } }.javaClass.simpleName)
        }
    }

    @Test
    fun aNewDriverRegistersWithTheSmsCodeAndIsSignedIn() {
        val screen = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        fun field(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        field(R.id.et_login_phone, "13900000002")
        screen.tap(R.id.btn_send_verify_code)
        // Waits for the backend to store the code sent to this phone; it is read back here instead
        // of from an SMS.
        val code = await { server.state.obj("smsCodes").str("13900000002") }
        // Button text ending in 秒 shows that the countdown started, so the send was answered.
        await { screen.text(R.id.btn_send_verify_code).endsWith("秒") }
        field(R.id.et_verify_code, code)
        field(R.id.et_login_passwd, "secret123")
        // A mismatched confirmation, so the first tap must be refused.
        field(R.id.et_commit_login_passwd, "secret124")
        field(R.id.et_idcard_name, "李四")
        field(R.id.et_idcard_number, "110101199202021234")
        screen.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        Thread.sleep(300) // the app drops a toast shown within 300 ms of the last one
        screen.tap(R.id.btn_regist)
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        // The refused tap created no user at the backend.
        assertTrue(server.state.list("users").none { it.str("phone") == "13900000002" })

        field(R.id.et_commit_login_passwd, "secret123")
        Thread.sleep(1600) // the register button takes one tap per 1.5 s
        screen.tap(R.id.btn_regist)
        // Registration goes on to MainActivity, with the new driver signed in.
        started(MainActivity::class.java)
        // single() requires exactly one stored record for the phone.
        val saved = server.state.list("users").single { it.str("phone") == "13900000002" }
        assertEquals("110101199202021234", saved.str("idCard"))
        assertEquals("李四", UserManager.instance.user.user_name?.realName)
        assertEquals("13900000002", server.state.obj("tokens").str(UserManager.instance.user.access_token!!))
    }

    @Test
    fun aForgottenPasswordIsResetWithTheSmsCode() {
        val screen = Robolectric.buildActivity(ForgetPwdActivity::class.java).setup().get()
        fun field(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        field(R.id.et_phone, "13800000001")
        screen.tap(R.id.btn_send_verify_code)
        // The code stored by the backend is awaited and typed in.
        field(R.id.et_verify_code, await { server.state.obj("smsCodes").str("13800000001") })
        field(R.id.et_passwd, "newpass123")
        field(R.id.et_two_passwd, "newpass123")
        screen.tap(R.id.btn_reset_pwd)

        // The screen finishes once the reset is accepted.
        await { screen.isFinishing }
        assertEquals("newpass123", server.state.list("users").single { it.str("phone") == "13800000001" }.str("password"))
        // Signing in with the new password shows the backend accepts it.
        assertEquals("13800000001", signIn(server, password = "newpass123").user_name?.username)
    }

    @Test
    fun theSignedInDriverChangesThePasswordOnlyWithTheOldOne() {
        signIn(server)
        val screen = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
        fun field(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        field(R.id.et_old_pwd, "wrongpass1")
        field(R.id.et_new_pwd, "changed123")
        field(R.id.et_two_pwd, "changed123")
        screen.tap(R.id.btn_reset_pwd)
        // A wrong old password is answered with this toast.
        await { ShadowToast.getTextOfLatestToast() == "原密码错误" }

        field(R.id.et_old_pwd, "driver123")
        screen.tap(R.id.btn_reset_pwd)
        // With the right old password the screen finishes, and the backend stores the new one.
        await { screen.isFinishing }
        assertEquals("changed123", server.state.list("users").single { it.str("phone") == "13800000001" }.str("password"))
    }

    @Test
    fun aTokenTheServerNoLongerKnowsSignsTheDriverOutToLogin() {
        val token = signIn(server).access_token!!
        // The backend forgets the token while the app still holds it.
        server.state.obj("tokens").remove(token)

        // Opening MainActivity makes calls with the stale token; the app then clears the user and
        // opens login.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        started(LoginActivity::class.java)
        assertNull(UserManager.instance.user.access_token)
        assertNull(UserManager.instance.user.user_name)
    }
}
