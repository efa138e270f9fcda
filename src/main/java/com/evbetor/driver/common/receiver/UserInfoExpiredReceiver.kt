/*
 * Handles the broadcast that means the login has expired. It shows a long toast, replaces the
 * stored user with an empty User, starts LoginActivity, and then passes LoginActivity's class to
 * AppManager.finishApartActivity.
 */
package com.evbetor.driver.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evbetor.baselib.base.BaseApp
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.ui.activity.LoginActivity

class UserInfoExpiredReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The receiver's context is used only to look up the message string. If that context is
        // null, the argument passed to the toast is null.
        ToastUtil.showLong(context?.getString(R.string.login_information_expired))
        //清除登录信息
        UserManager.instance.upDateUser(User())
        val intentLogin = Intent(context, LoginActivity::class.java)
        // The start goes through BaseApp.context, not an Activity. Starting an activity from a
        // non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intentLogin.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        BaseApp.context?.startActivity(intentLogin)
        // This runs only after the login screen has been asked to start.
        AppManager.instance?.finishApartActivity(LoginActivity::class.java)
    }
}
