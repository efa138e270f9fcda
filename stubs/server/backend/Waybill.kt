// Stand-in for the app's backend: the waybill execution paths (detail, templates, function keys,
// start/finish, sign-in, queue, appointment, pound slips, payments, confirm delivery, custom forms,
// status timeline) and the OSS host (STS token, path-style put/get), over seed-waybill.json. Each
// act moves the waybill's status and adds a node to its timeline; the buttons follow the status.
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

object Waybill {

    private const val API = "/api/wap/driver/transbill/"

    fun mount(server: BackendServer) = with(server) {
        route(API + "getTransBillInfo") { call -> call.user(); ok(detail(bill(call.param("transBillNo")) ?: return@route missing())) }
        route(API + "pullTemplate") { call ->
            val template = state.obj("templates").get(call.param("functionKey")) ?: return@route fail("未配置模板")
            ok(JsonObject().apply {
                addProperty("functionKey", call.param("functionKey")); addProperty("modelString", template.toString())
            })
        }
        route(API + "loadBillOutInfo") { call -> ok(state.obj("billOutInfo").get(call.json.obj("param").str("transBillNo")) ?: JsonArray()) }
        route("/app/v2/functionKey/getFunctionKey") { call -> ok(state.obj("functionKeys").str(call.param("clientId").orEmpty()).orEmpty()) }
        route(API + "valueAddedButtons") { call -> ok(state.obj("valueAddedButtons").get(call.param("transBillNo")) ?: JsonObject()) }
        route(API + "pollingStatus") { call -> ok(bill(call.param("transBillNo"))?.str("changedAt") ?: "seed") }
        route(API + "dealTransBill") { call ->
            val bill = bill(call.param("transBillNo")) ?: return@route missing()
            val status = bill.str("status")
            when (call.param("processStatus")) {
                "BEGIN" -> if (status != "INIT") fail("运单已开始执行") else ok("执行成功").also { move(bill, "BEGIN") }
                "FINISH" -> if (status == "INIT" || status == "FINISH") fail("运单当前不能结束") else ok("执行成功").also { move(bill, "FINISH") }
                else -> fail("不支持的操作")
            }
        }
        // sign-in: the company's sign points and photo demands; a sign moves the waybill to FH_SIGN / SH_SIGN
        route("/api/wap/driver/sign/info") { call ->
            val corp = call.param("corpSocialCreditCode").orEmpty()
            val types = call.json.getAsJsonArray("signTypes")?.map { it.asInt }.orEmpty()
            ok(JsonObject().apply {
                add("list", JsonArray().apply { state.obj("signPoints").getAsJsonArray(corp)?.filter { it.asJsonObject.get("signType").asInt in types }?.forEach { add(it) } })
                add("signConfigDto", state.obj("signConfigs").get(corp))
            })
        }
        route("/api/wap/driver/sign/config") { call -> ok(state.obj("signConfigs").get(call.param("socialCreditCode").orEmpty()) ?: JsonObject()) }
        route(API + "signTransBill") { call ->
            val bill = bill(call.param("transBillNo")) ?: return@route missing()
            val point = state.obj("signPoints").getAsJsonArray(call.param("sourceSocialCode").orEmpty())
                ?.firstOrNull { it.asJsonObject.str("id") == call.param("signPointId") } ?: return@route fail("签到点不存在")
            val side = if (call.param("businessTypeEnum") == "PURCHASE") "SH" else "FH"
            bill.obj("signs").add(side, call.json.deepCopy().apply {
                addProperty("signPointName", point.asJsonObject.str("pointName")); addProperty("signTime", now())
            })
            move(bill, side + "_SIGN")
            ok("签到成功")
        }
        route(API + "listProcessTree") { call -> ok(process(bill(call.param("businessNo")) ?: return@route missing())) }
    }

    private fun BackendServer.missing() = fail("运单不存在", "trans_bill_not_found")

    fun BackendServer.bill(no: String?): JsonObject? = state.list("transBills").firstOrNull { it.str("transBillNo") == no }

    /** the detail map: the waybill's own fields, the parties' objects and the buttons of its status */
    private fun BackendServer.detail(bill: JsonObject): JsonObject = bill.obj("detail").deepCopy().apply {
        state.obj("transBillParties").entrySet().forEach { (k, v) -> add(k, v.deepCopy()) }
        add("carInfoVo", JsonObject().apply { addProperty("carNo", bill.obj("row").str("carNo")) })
        addProperty("transBillNo", bill.str("transBillNo"))
        addProperty("status", bill.str("status"))
        add("nButtonsDto", JsonObject().apply { add("nbutton", state.obj("transBillButtons").get(bill.str("status"))?.deepCopy() ?: JsonArray()) })
    }

    /** the timeline: INIT, then every status the waybill moved to */
    private fun process(bill: JsonObject): JsonArray = bill.getAsJsonArray("process") ?: JsonArray().also { list ->
        list.add(node("INIT", "2024-05-01 07:30:00"))
        if (bill.str("status") != "INIT") list.add(node(bill.str("status"), "2024-05-01 08:00:00"))
        bill.add("process", list)
    }

    private fun node(key: String?, time: String) = JsonObject().apply { addProperty("key", key); addProperty("value", time) }

    /** the waybill moves to [status]: its timeline gains a node and its polling stamp changes */
    fun move(bill: JsonObject, status: String) {
        process(bill).add(node(status, now()))
        bill.addProperty("status", status)
        bill.addProperty("changedAt", System.nanoTime().toString())
    }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}
