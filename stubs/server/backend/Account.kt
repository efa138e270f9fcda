// Stand-in for the app's backend: the account paths (login host password grant, register, SMS codes,
// passwords, WeChat binding and unbinding, sign-out, the H5 account deletion page) and the ones the main screen
// calls at start (version and its package, unread count, push registration, GPS registration).
package backend

import backend.BackendServer.Companion.ok
import backend.BackendServer.Companion.v1
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.random.Random

object Account {

    fun mount(server: BackendServer) = with(server) {
        route("/oauth/token") { call ->
            val user = user(call, call.param("username"))
            if (user == null || user.str("password") != call.param("password")) {
                BackendServer.Reply(400, """{"error":"invalid_grant","error_description":"用户名或密码错误"}""")
            } else {
                val token = UUID.randomUUID().toString()
                state.obj("tokens").addProperty(token, user.str("phone"))
                BackendServer.envelope(JsonObject().apply {
                    addProperty("access_token", token)
                    add("user_name", JsonObject().apply {
                        addProperty("realName", user.str("realName")); addProperty("username", user.str("phone"))
                        addProperty("userCode", user.str("userCode")); addProperty("idCard", user.str("idCard"))
                        addProperty("wechatBind", user.get("wechatBind")?.asBoolean ?: false)
                        addProperty("imgUrl", user.str("imgUrl")); addProperty("nickname", user.str("nickname"))
                    })
                })
            }
        }
        route("/v1/app/user/sendRegisterCode") { call ->
            if (user(call, call.param("phone")) != null) v1("该手机号已注册", 1) else sendCode(call)
        }
        route("/v1/app/user/sendChangePwdCode") { call ->
            if (user(call, call.param("phone")) == null) v1("该手机号未注册", 1) else sendCode(call)
        }
        route("/v1/app/user/register") { call ->
            val phone = call.param("phone")
            when {
                !codeMatches(call) -> v1("验证码错误", 1)
                user(call, phone) != null -> v1("该手机号已注册", 1)
                else -> {
                    val users = state.array("users")
                    users.add(JsonObject().apply {
                        addProperty("phone", phone); addProperty("password", call.param("password"))
                        addProperty("realName", call.param("realName")); addProperty("idCard", call.param("idCard"))
                        addProperty("userCode", "D%04d".format(users.size() + 1))
                    })
                    v1("注册成功")
                }
            }
        }
        route("/v1/app/user/forgetPwd") { call ->
            val user = user(call, call.param("phone"))
            if (user == null || !codeMatches(call)) v1("验证码错误", 1)
            else v1("重置成功").also { user.addProperty("password", call.param("password")) }
        }
        route("/v1/app/user/changePwd") { call ->
            val user = call.user()
            if (user.str("password") != call.param("oldPassword")) v1("原密码错误", 1)
            else v1("修改成功").also { user.addProperty("password", call.param("afterPassword")) }
        }
        route("/v1/app/user/signOut") { call ->
            state.obj("tokens").remove(call.param("accessToken"))
            v1("退出成功")
        }
        // the code WeChat handed the app stands for the driver's WeChat account: its nickname and picture
        route("/v1/app/user/wechatBind") { call ->
            val user = call.user()
            if (call.param("code").isNullOrBlank()) BackendServer.fail("微信授权失败", "wechat_code_invalid")
            else ok(JsonObject().apply { addProperty("imgUrl", user.str("imgUrl")); addProperty("nickname", user.str("nickname")) })
                .also { user.addProperty("wechatBind", true) }
        }
        route("/v1/app/user/wechat/unBind") { call ->
            val user = call.user()
            if (user.get("wechatBind")?.asBoolean != true) BackendServer.fail("当前账号未绑定微信", "wechat_not_bind")
            else ok("解绑成功").also { user.addProperty("wechatBind", false) }
        }
        route("/app/v2/version/getLatestVersion") { call ->
            val version = state.obj("version").deepCopy()
            version.addProperty("appUrl", url + version.str("appUrl"))
            ok(version)
        }
        route("/download/") { call ->
            BackendServer.Reply(200, "stand-in package ${call.exchange.requestURI.path}", "application/vnd.android.package-archive")
        }
        route("/driver/accountDel") {
            BackendServer.Reply(200, "<html><body><h3>账户注销</h3><p>注销后账号信息将无法找回</p>" +
                "<button onclick=\"qy.quit()\">完成</button></body></html>", "text/html;charset=UTF-8")
        }
        route("/app/v2/gps/registerGps") { call ->
            val phone = call.user().str("phone")
            if (state.list("vehicles").none { it.str("owner") == phone && it.str("carNo") == call.param("carNo") }) BackendServer.fail("车辆不存在")
            else ok().also { state.array("gpsDevices").add(call.json) }
        }
        route("/app/v2/message/noReadCount") { call ->
            val code = call.user().str("userCode")
            val count = state.list("messages").count { it.str("userCode") == code && it.get("hasRead")?.asBoolean != true }
            ok(JsonObject().apply { addProperty("count", count); addProperty("hasUnRead", count > 0) })
        }
        route("/v1/app/push/addRegistration") { call ->
            call.user()
            state.array("registrations").add(call.json)
            v1("成功")
        }
        route("/app/v2/push/delRegistration") { call ->
            call.user()
            state.array("registrations").removeAll { it.asJsonObject.str("registrationId") == call.param("registrationId") }
            ok()
        }
    }

    private fun BackendServer.user(call: BackendServer.Call, phone: String?) = state.list("users").firstOrNull { it.str("phone") == phone }

    private fun BackendServer.sendCode(call: BackendServer.Call): BackendServer.Reply {
        state.obj("smsCodes").addProperty(call.param("phone"), "%06d".format(Random.nextInt(1000000)))
        return v1("发送成功")
    }

    private fun BackendServer.codeMatches(call: BackendServer.Call) =
        call.param("captcha") != null && state.obj("smsCodes").str(call.param("phone") ?: "") == call.param("captcha")
}
