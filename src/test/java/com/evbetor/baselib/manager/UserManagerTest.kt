package com.evbetor.baselib.manager

import com.evbetor.baselib.base.BaseApp
import com.evbetor.baselib.bean.User
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApp::class)
class UserManagerTest {

    @Test
    fun savedUserIsReadBackByANewProcess() {
        val user = User("token-1", User.UserName(realName = "张三", username = "13800000000", wechatBind = true))
        UserManager.instance.upDateUser(user)

        // a new UserManager has no cached user: it decrypts what the last save wrote
        assertEquals(user, UserManager().user)
    }
}
