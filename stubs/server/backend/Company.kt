// Stand-in for the app's backend: a goods owner's services (feedback and its conversation, the top
// announcements with their H5 pages) and the custom-form engine (templates, saved forms, dictionaries,
// vehicle enums, the resource upload config).
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

object Company {

    fun mount(server: BackendServer) = with(server) {
        route("/app/v2/feedback/queryFeedbackConfiguration") { call ->
            call.user()
            ok(state.obj("feedbackConfig").get(call.param("corpSocialCreditCode")) ?: JsonObject())
        }
        route("/app/v2/feedback/submitFeedback") { call ->
            val user = call.user()
            val feedbacks = state.array("feedbacks")
            feedbacks.add(JsonObject().apply {
                addProperty("id", (feedbacks.size() + 1).toString()); addProperty("title", call.param("conversation"))
                listOf("initiatorName", "corpSocialCreditCode", "img").forEach { addProperty(it, call.param(it)) }
                addProperty("initiatorTel", user.str("phone"))
                addProperty("anonymous", call.param("anonymous") == "true"); addProperty("replied", 0); addProperty("frequency", 1)
                addProperty("gmtCreate", now())
                add("conversation", JsonArray().apply { add(entry(call.param("conversation"), call.param("img"), "DRIVER")) })
            })
            ok("提交成功")
        }
        route("/app/v2/feedback/pageUserFeedback") { call ->
            val phone = call.user().str("phone")
            ok(JsonObject().apply {
                add("page", call.json.get("pagination"))
                add("list", JsonArray().apply { state.list("feedbacks").filter { it.str("initiatorTel") == phone }.reversed().forEach { add(it) } })
            })
        }
        route("/app/v2/feedback/feedbackDetail") { call ->
            feedback(call)?.let { ok(it) } ?: fail("反馈不存在")
        }
        route("/app/v2/feedback/continueFeedback") { call ->
            val feedback = feedback(call) ?: return@route fail("反馈不存在")
            val said = call.json.getAsJsonObject("conversation")
            feedback.array("conversation").add(entry(said.str("content"), said.str("img"), said.str("type")))
            feedback.addProperty("frequency", feedback.array("conversation").size()); feedback.addProperty("replied", 0)
            feedback.addProperty("gmtModified", now()); feedback.addProperty("modifierName", call.param("modifierName"))
            ok("留言成功")
        }
        route("/wap/answer") { call ->
            call.user()
            val code = call.exchange.requestHeaders.getFirst("socialCreditCode")
            val size = call.param("pageSize")?.toInt() ?: 10
            val answers = answers(code).filter { call.param("top") == null || it.get("top").asBoolean == call.param("top").toBoolean() }
            ok(JsonObject().apply {
                add("page", JsonObject().apply { addProperty("current", 1); addProperty("pageSize", size); addProperty("total", answers.size) })
                add("list", JsonArray().apply { answers.take(size).forEach { add(it) } })
            })
        }
        route("/wap/answer/") { call ->
            call.user()
            answer(call.exchange.requestURI.path.substringAfterLast('/'))?.let { ok(it) } ?: fail("公告不存在")
        }
        route("/driver/question/online") { call ->
            page(call, answers(call.param("socialCreditCode")).joinToString("") { "<li>${it.str("question")}</li>" })
        }
        route("/driver/question/resolve/") { call ->
            val answer = answer(call.exchange.requestURI.path.substringAfterLast('/'))
            page(call, answer?.let { "<h3>${it.str("question")}</h3>${it.str("answer")}" } ?: "公告不存在")
        }
        route("/api/customForm/loadTemplate") { call ->
            call.user()
            val form = state.obj("customForms").get("${call.param("socialCreditCode")}/${call.param("formCode")}")
            // a form the company has not enabled: a refusal inside a 200 envelope, read by the screen as text
            if (form == null) BackendServer.envelope(JsonObject().apply {
                addProperty("code", 200); addProperty("success", false); addProperty("msgDesc", "该表单未启用"); addProperty("msgKey", "form_not_enabled")
            }) else ok(form.toString())
        }
        route("/api/wap/archives/customFormUpdate") { call ->
            val phone = call.user().str("phone")
            val param = call.json.getAsJsonObject("param")
            val forms = state.array("customFormData")
            val data = param.getAsJsonObject("data")
            val saved = forms.map { it.asJsonObject }.firstOrNull { it.str("id") != null && it.str("id") == data.str("id") }
            when (param.str("changeType")) {
                "save" -> forms.add(JsonObject().apply {
                    addProperty("id", ((forms.maxOfOrNull { it.asJsonObject.str("id")!!.toInt() } ?: 0) + 1).toString()); addProperty("user", phone)
                    listOf("clientId", "innerTag", "color", "time", "phone").forEach { addProperty(it, call.param(it)) }
                    addProperty("formCode", param.str("formCode")); add("data", data)
                })
                "edit" -> saved?.add("data", data) ?: return@route fail("记录不存在")
                "delete" -> forms.remove(saved ?: return@route fail("记录不存在"))
                "select" -> (saved ?: return@route fail("记录不存在")).addProperty("selected", true)
            }
            ok("保存成功")
        }
        route("/api/wap/archives/customFormView") { call ->
            val param = call.json.getAsJsonObject("param")
            val list = state.list("customFormData").filter {
                it.str("clientId") == call.param("clientId") && it.str("formCode") == param.str("formCode") &&
                    param.getAsJsonObject("query")?.entrySet().orEmpty().all { (k, v) -> it.getAsJsonObject("data").get(k) == v }
            }.map { it.getAsJsonObject("data").deepCopy().apply { addProperty("id", it.str("id")) } }
            ok(JsonObject().apply { add("page", param.get("page")); add("list", JsonArray().apply { list.forEach { add(it) } }) })
        }
        route("/api/wap/archives/dictList") { call ->
            val param = call.json.getAsJsonObject("param")
            val words = param.str("searchContext").orEmpty()
            ok(JsonArray().apply { state.obj("dicts").array(param.str("archivesType") ?: "").filter { it.asJsonObject.str("label")!!.contains(words) }.forEach { add(it) } })
        }
        route("/app/v2/enum/getEnumList") { call ->
            val info = call.param("info").orEmpty()
            ok(state.obj("enums").array(call.param("enumKey") + if (info.isEmpty()) "" else "/$info"))
        }
        route("/api/v2/resource/dzConfig") { call ->
            call.user()
            ok(JsonObject().apply { addProperty("ResourceUploadUrl", "$url${Oss.UPLOAD}"); addProperty("ResourceUrlPrefix", "$url/resource/") })
        }
    }

    private fun BackendServer.feedback(call: BackendServer.Call): JsonObject? {
        val phone = call.user().str("phone")
        return state.list("feedbacks").firstOrNull { it.str("id") == call.param("id") && it.str("initiatorTel") == phone }
    }

    private fun BackendServer.answers(code: String?) = state.list("answers").filter { it.str("socialCreditCode") == code }

    private fun BackendServer.answer(id: String) = state.list("answers").firstOrNull { it.str("id") == id }

    /** an H5 page for the token the app put in its address */
    private fun BackendServer.page(call: BackendServer.Call, body: String): BackendServer.Reply {
        val signedIn = state.obj("tokens").has(call.param("token")?.removePrefix("Bearer "))
        return BackendServer.Reply(if (signedIn) 200 else 401, "<html><body>${if (signedIn) body else "登录已失效"}</body></html>", "text/html;charset=UTF-8")
    }

    private fun entry(content: String?, img: String?, type: String?) = JsonObject().apply {
        addProperty("content", content); addProperty("img", img); addProperty("type", type); addProperty("createTime", now())
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}
