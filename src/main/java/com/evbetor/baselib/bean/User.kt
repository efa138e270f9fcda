/*
 * Holds an access token and nested profile details, all optional.
 */
package com.evbetor.baselib.bean

data class User(
    var access_token: String? = null,
    var user_name: UserName? = null

) {
    /**
     * Only wechatBind is non-nullable, defaulting to false.
     */
    data class UserName(
        var realName: String? = null,
        var username: String? = null,
        var userCode: String? = null,
        var idCard: String? = null,
        var wechatBind: Boolean = false,
        var imgUrl: String? = null,
        var nickname: String? = null
    )
}
