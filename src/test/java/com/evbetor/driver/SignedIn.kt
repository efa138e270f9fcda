package com.evbetor.driver

import backend.BackendServer
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.driver.mvp.model.UserModel

/** Signs the seed driver (13800000001) in at the stand-in, as the login screen does, and saves the user. */
fun signIn(server: BackendServer, phone: String = "13800000001", password: String = "driver123"): User {
    server.url // the server runs
    val user = UserModel().login(hashMapOf("username" to phone, "password" to password, "grant_type" to "password")).blockingFirst()
    UserManager.instance.upDateUser(user)
    return user
}
