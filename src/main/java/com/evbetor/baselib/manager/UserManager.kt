package com.evbetor.baselib.manager

import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.util.DesUtil
import com.evbetor.baselib.util.FileUtil

/**
 * @ClassName: UserManager
 */
class UserManager {

    private var mUser: User? = null
    private val filePath = FileUtil.getExternalFilesDir() + "/UserInfo"

    /**
     * 存储用户信息
     *
     * @param user
     */
    fun upDateUser(user: User) {
        val gson = Gson()
        val json = gson.toJson(user, User::class.java)

        // A new key is generated and written on every call, so only the ciphertext from the latest
        // call can be decrypted. Nothing is written when the key cannot be saved.
        DesUtil.encrypt3DES(json)?.let {
            FileUtil.createFile(filePath, Base64.encodeToString(it, Base64.DEFAULT))
        }
        mUser = user
    }


    /**
     * 获取存储的用户信息
     */
    fun getUser(): User = user

    val user: User
        @JvmName("user") get() {
            // The cached user skips the file read. It is filled only by upDateUser or by a
            // successful read.
            if (mUser != null) {
                return mUser!!
            }
            val result = FileUtil.getFile(filePath).toByteArray()

            val userStr = DesUtil.decoder3DES(Base64.decode(result, Base64.DEFAULT))
            // When decryption fails or yields nothing, a new User is returned but not cached, so
            // the next access reads the file again.
            if (TextUtils.isEmpty(userStr)) {
                return User()
            }

            val gson = Gson()
            val user = gson.fromJson(userStr, User::class.java)
            mUser = user
            return mUser as User
        }


    /**
     * Holder is initialised on first access to instance, so there is exactly one UserManager.
     */
    private object Holder {
        val instance = UserManager()
    }


    companion object {
        @JvmStatic
        fun getInstance(): UserManager = instance

        val instance: UserManager
            @JvmName("instance") get() {
                return UserManager.Holder.instance
            }
    }
}
