/*
 * Runs account calls through UserModel against the test backend without any screen: send a code,
 * register with the code the backend stored, log in, and check what BaseObserver passes on.
 */
package com.evbetor.driver.mvp.model

import backend.BackendServer
import backend.obj
import backend.str
import com.evbetor.baselib.base.BaseApp
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.bean.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Account job: register with the SMS code, then log in through the app's model and observer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class AccountJobTest {

    /**
     * Each test instance resets the backend, so the new phone number starts unregistered.
     */
    private val server = BackendServer.start().apply { reset() }
    private val model = UserModel()

    @Test
    fun newDriverRegistersThenLogsInAndAWrongPasswordIsRefused() {
        val phone = "13900000002"
        assertEquals(0, model.sendVerifyCode(hashMapOf("phone" to phone)).blockingFirst().code)
        // Reads the code the backend stored for this phone, so no SMS is needed.
        val captcha = server.state.obj("smsCodes").str(phone)
        val registered = model.register(hashMapOf("phone" to phone, "password" to "secret123", "captcha" to captcha,
            "realName" to "李四", "idCard" to "110101199202021234")).blockingFirst()
        assertEquals(0, registered.code)

        val user = login(phone, "secret123").single() as User
        assertNotNull(user.access_token)
        assertEquals("李四", user.user_name?.realName)

        // A refused login reaches onError with the generic network message, not the server's
        // reason.
        assertEquals(listOf("网络错误"), login(phone, "wrong-pass"))
    }

    /** what BaseObserver hands on: the User, or the error message */
    private fun login(phone: String, password: String): List<Any?> {
        val got = ArrayList<Any?>()
        model.login(hashMapOf("username" to phone, "password" to password, "grant_type" to "password"))
            .subscribe(object : BaseObserver<User>() {
                override fun onSuccess(t: User?) { got.add(t) }

                override fun onError(vararg msg: String) { got.addAll(msg) }
            })
        // got is returned as soon as subscribe returns, so results count only if the call delivers
        // before then.
        return got
    }
}
