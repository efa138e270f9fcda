// Stand-in for the app's backend: the message tab's paths and the Mine tab's (profile, certification with
// recognition of the uploaded ID card, driving licence and bank card, my vehicles, bank cards, the voice/SMS
// notification services and their orders, the carriers' archives and templates) and the H5 pages those
// screens open. Recognition reads the document of the uploaded picture from the seed's "ocr" entries of the
// signed-in driver; payments are never made here, so every order stays unpaid.
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID

object Mine {

    private const val AUTH = "AUTH"

    fun mount(server: BackendServer) = with(server) {
        // ---- messages
        route("/app/v2/message/page") { call ->
            val code = call.user().str("userCode")
            val page = call.json.getAsJsonObject("page") ?: JsonObject()
            val current = page.get("current")?.asInt ?: 1
            val size = page.get("pageSize")?.asInt ?: 10
            val hasRead = call.json.get("hasRead")?.asBoolean
            val mine = state.list("messages").filter {
                it.str("userCode") == code && (hasRead == null || (it.get("hasRead")?.asBoolean == true) == hasRead)
            }.sortedByDescending { it.str("gmtCreate") }
            ok(JsonObject().apply { add("page", page); add("list", array(mine.drop((current - 1) * size).take(size))) })
        }
        route("/app/v2/message/delete/") { call ->
            val code = call.user().str("userCode")
            val id = call.exchange.requestURI.path.substringAfterLast('/')
            if (state.array("messages").removeAll { it.asJsonObject.let { m -> m.str("id") == id && m.str("userCode") == code } }) ok()
            else fail("消息不存在")
        }
        route("/app/v2/message/batchSetRead") { call ->
            val code = call.user().str("userCode")
            val ids = call.json.getAsJsonArray("id")?.map { it.asString }.orEmpty()
            state.list("messages").filter { it.str("userCode") == code && it.str("id") in ids }.forEach { it.addProperty("hasRead", true) }
            ok()
        }
        route("/app/v2/message/config/list") { call -> call.user(); ok(state.array("messageConfigs")) }
        route("/app/v2/message/config/user") { call -> ok(state.obj("userMessageConfigs").array(call.user().str("userCode")!!)) }
        route("/app/v2/message/config/update") { call ->
            val configs = state.obj("userMessageConfigs").array(call.user().str("userCode")!!)
            configs.removeAll { it.asJsonObject.str("code") == call.param("code") }
            configs.add(JsonObject().apply {
                addProperty("code", call.param("code")); addProperty("name", call.param("name")); addProperty("configType", call.param("configType"))
            })
            ok()
        }

        // ---- profile
        route("/app/v2/archive/checkAuth") { call ->
            val user = call.user()
            val idCard = call.param("code")
            ok(JsonObject().apply {
                addProperty("driverAuth", state.list("driverArchives").any { it.str("receiver") == AUTH && it.str("driverIdCard") == idCard })
                addProperty("carAuth", state.list("vehicles").any { it.str("owner") == user.str("phone") })
                addProperty("bankCardAuth", state.list("bankCards").any { it.str("receiver") == AUTH && it.str("idCardNo") == idCard })
            })
        }
        route("/app/v2/notification/list") { call ->
            val phone = call.user().str("phone")
            val ids = call.json.getAsJsonArray("serviceIds")?.map { it.asString }.orEmpty()
            ok(array(state.list("notificationServices").filter { it.str("driverTel") == phone && it.str("serviceId") in ids }))
        }
        route("/app/v2/user/refreshInfo") { call -> call.user(); ok() }
        route("/app/v2/user/submitInfo") { call ->
            val user = call.user()
            user.addProperty("realName", call.param("userName")); user.addProperty("idCard", call.param("idCard"))
            ok()
        }

        // ---- recognition of the uploaded pictures
        route("/app/v2/ocr/idCard") { call ->
            val card = document(call, "idCards") ?: return@route fail("识别失败，请上传清晰的身份证照片")
            ok(JsonObject().apply {
                if (call.param("idCardSideEnum") == "front") {
                    addProperty("name", card.str("name")); addProperty("idCardNo", card.str("idCardNo"))
                } else addProperty("idValidity", card.str("idValidity"))
            })
        }
        route("/app/v2/ocr/drivingLicense") { call ->
            document(call, "drivingLicenses") ?: return@route fail("识别失败，请上传清晰的行驶证照片")
            state.obj("ocrJobs").add(call.param("url"), JsonObject().apply { addProperty("polls", 0) })
            ok()
        }
        // the result is ready from the second poll on
        route("/app/v2/ocr/drivingLicenseResult") { call ->
            val job = state.obj("ocrJobs").getAsJsonObject(call.param("url") ?: "")
                ?: return@route ok(JsonObject().apply { addProperty("error", "未找到识别任务") })
            val polls = job.get("polls").asInt + 1
            job.addProperty("polls", polls)
            ok(JsonObject().apply { if (polls >= 2) add("drivingLicenseOcrDto", document(call, "drivingLicenses")!!.get(call.param("drivingLicenseSide"))) })
        }
        route("/app/v2/ocr/bankCard") { call -> document(call, "bankCards")?.let { ok(it) } ?: fail("识别失败，请上传清晰的银行卡照片") }

        // ---- archives: the driver's own (receiver AUTH) and those given to carriers (receiver = credit code)
        route("/app/v2/driverArchive/saveDriverArchive") { call ->
            val user = call.user()
            val archive = call.json.getAsJsonObject("driverArchive") ?: return@route fail("缺少档案")
            val receiver = call.param("socialCreditCode") ?: AUTH
            val idCard = archive.str("driverIdCard") ?: user.str("idCard")
            save("driverArchives", archive, receiver) { it.str("driverIdCard") == idCard }
            if (receiver == AUTH) {
                user.addProperty("realName", archive.str("driverName")); user.addProperty("idCard", idCard)
            }
            ok("保存成功")
        }
        route("/app/v2/carArchive/saveCarArchive") { call ->
            val user = call.user()
            val archive = call.json.getAsJsonObject("carArchive") ?: return@route fail("缺少档案")
            val carNo = archive.str("carNo") ?: return@route fail("车牌号不能为空")
            val receiver = call.param("socialCreditCode")
            if (receiver == null) {
                archive.addProperty("owner", user.str("phone"))
                archive.addProperty("approveStatus", "AUDITING")
                save("vehicles", archive, null) { it.str("owner") == user.str("phone") && it.str("carNo") == carNo }
            } else save("carArchives", archive, receiver) { it.str("carNo") == carNo }
            ok("保存成功")
        }
        route("/app/v2/archive/detail") { call ->
            val user = call.user()
            val key = call.param("archiveKeyCode")
            val receiver = call.param("receiveCreditCode") ?: AUTH
            ok(when (call.param("archiveType")) {
                "DRIVER_ARCHIVE" -> state.list("driverArchives").firstOrNull { it.str("receiver") == receiver && it.str("driverIdCard") == key }
                "CAR_ARCHIVE" -> if (receiver == AUTH) myVehicles(user).firstOrNull { it.str("carNo") == key }
                else state.list("carArchives").firstOrNull { it.str("receiver") == receiver && it.str("carNo") == key }
                // a vehicle new to the carrier starts from what the carrier or the driver already holds
                else -> state.list("carArchives").firstOrNull { it.str("receiver") == call.param("socialCreditCode") && it.str("carNo") == call.param("code") }
                    ?: myVehicles(user).firstOrNull { it.str("carNo") == call.param("code") }
            })
        }

        // ---- my vehicles
        route("/app/v2/carArchive/pageCarArchive") { call ->
            val user = call.user()
            val carrier = call.param("socialCreditCode")
            ok(array(if (carrier == null) myVehicles(user)
            else state.list("carArchives").filter { it.str("receiver") == carrier && it.str("driverIdCard") == call.param("code") }))
        }
        route("/app/v2/carArchive/deleteCarArchive") { call ->
            val phone = call.user().str("phone")
            if (state.array("vehicles").removeAll { it.asJsonObject.let { v -> v.str("owner") == phone && v.str("carNo") == call.param("code") } }) ok()
            else fail("车辆不存在")
        }
        route("/app/v2/carArchive/setInCommonUse") { call ->
            val mine = myVehicles(call.user())
            if (mine.none { it.str("carNo") == call.param("code") }) return@route fail("车辆不存在")
            mine.forEach { it.addProperty("inCommonUse", it.str("carNo") == call.param("code")) }
            ok()
        }
        route("/app/v2/carArchive/checkVehicleAuditStatus") { call ->
            val user = call.user()
            when {
                carrier(call) == null -> fail("承运商不存在")
                call.param("driverMobile") != user.str("phone") -> fail("手机号不正确")
                state.list("carArchives").any { it.str("receiver") == call.param("socialCreditCode") && it.str("carNo") == call.param("carNo") && it.str("driverIdCard") != user.str("idCard") } ->
                    fail("该车辆已由其他司机报送")
                else -> ok("可提交")
            }
        }

        // ---- bank cards
        route("/app/v2/bankCardArchive/saveBankCardArchive") { call ->
            call.user()
            val card = call.json.getAsJsonObject("bankCardArchiveDto") ?: return@route fail("缺少银行卡")
            if (card.str("bankCardNumber").isNullOrEmpty()) return@route fail("银行卡号不能为空")
            val receiver = call.param("socialCreditCode") ?: AUTH
            card.addProperty("id", UUID.randomUUID().toString())
            save("bankCards", card, receiver) {
                it.str("idCardNo") == card.str("idCardNo") && (receiver == AUTH || it.str("bankCardNumber") == card.str("bankCardNumber"))
            }
            ok("保存成功")
        }
        route("/app/v2/bankCardArchive/listBankCardArchive") { call ->
            call.user()
            ok(array(state.list("bankCards").filter { it.str("idCardNo") == call.param("code") }))
        }
        route("/app/v2/bankCardArchive/unbindBankCard") { call ->
            call.user()
            if (state.array("bankCards").removeAll {
                    it.asJsonObject.let { c ->
                        c.str("receiver") == call.param("socialCreditCode") && c.str("bankCardNumber") == call.param("bankCardNumber") && c.str("idCardNo") == call.param("idCardNo")
                    }
                }) ok("解绑成功") else fail("银行卡不存在")
        }

        // ---- carriers
        route("/app/v2/archive/carrierList") { call ->
            call.user()
            ok(array(state.list("carriers").filter { c -> c.array("drivers").any { it.asString == call.param("code") } }))
        }
        route("/app/v2/driverArchive/checkDriverAuditStatus") { call ->
            val phone = call.user().str("phone")
            when {
                carrier(call) == null -> fail("承运商不存在")
                call.param("carrierMobile") != phone || call.param("driverMobile") != phone -> fail("手机号不正确")
                else -> ok("可提交")
            }
        }
        // the carriers' form templates, on the OSS host: the raw {"modelString": "<template array>"}
        route("/platformTemplate/hazardousChemical/") { call ->
            val template = state.obj("carrierTemplates").get(call.exchange.requestURI.path.substringAfterLast('/'))
                ?: return@route BackendServer.Reply(404, "")
            BackendServer.envelope(JsonObject().apply { addProperty("modelString", template.toString()) })
        }

        // ---- the voice/SMS notification services
        route("/v1/app/pay/createNotificationPayOrder") { call ->
            val user = call.user()
            val scene = call.json.getAsJsonObject("sceneInfo") ?: JsonObject()
            val amount = call.param("totalAmount")?.toDoubleOrNull() ?: 0.0
            when {
                call.param("serviceId") !in listOf("voiceNotice", "smsNotice") -> return@route fail("服务不存在")
                amount <= 0 -> return@route fail("金额不正确")
                scene.str("payWay") !in listOf("alipay", "wechat") -> return@route fail("不支持的支付方式")
            }
            val orders = state.array("payOrders")
            val no = "NO%08d".format(orders.size() + 1)
            orders.add(JsonObject().apply {
                addProperty("combineOrderNo", no); addProperty("phone", user.str("phone")); addProperty("serviceId", call.param("serviceId"))
                addProperty("serviceCode", call.param("serviceCode")); addProperty("totalAmount", amount)
                addProperty("payWay", scene.str("payWay")); addProperty("status", "UNPAID")
            })
            val orderString = if (scene.str("payWay") == "wechat") JsonObject().apply {
                addProperty("appid", "wx-local"); addProperty("partnerid", "local"); addProperty("prepayid", "prepay-$no")
                addProperty("package", "Sign=WXPay"); addProperty("noncestr", no); addProperty("timestamp", 0); addProperty("sign", "unsigned")
            }.toString() else "out_trade_no=$no&total_amount=$amount"
            ok(JsonObject().apply { addProperty("combineOrderNo", no); addProperty("orderString", orderString) })
        }

        // ---- H5 pages (token=Bearer … in the query)
        route("/driver/inform/index") { call ->
            val user = pageUser(call) ?: return@route page("登录已失效")
            val service = state.list("notificationServices").firstOrNull { it.str("driverTel") == user.str("phone") && it.str("serviceId") == call.param("type") }
            val name = if (call.param("type") == "smsNotice") "短信通知" else "电话通知"
            page("$name：${if (service?.get("enable")?.asBoolean == true) "已开通" else "未开通"}，剩余${service?.get("usableNum")?.asInt ?: 0}次")
        }
        route("/driver/ncall/payHistory") { call ->
            val user = pageUser(call) ?: return@route page("登录已失效")
            val orders = state.list("payOrders").filter { it.str("phone") == user.str("phone") }
            page(if (orders.isEmpty()) "暂无支付记录" else orders.joinToString("<br>") {
                "${it.str("combineOrderNo")} ${it.str("serviceId")} ${it.str("totalAmount")}元 ${if (it.str("status") == "PAID") "已支付" else "未支付"}"
            })
        }
        route("/driver/serviveManual") { page("设置后台运行：请在系统设置中允许本应用自启动、后台运行并关闭电池优化") }
    }

    private fun BackendServer.myVehicles(user: JsonObject) = state.list("vehicles").filter { it.str("owner") == user.str("phone") }

    private fun BackendServer.carrier(call: BackendServer.Call) =
        state.list("carriers").firstOrNull { it.str("socialCreditCode") == call.param("socialCreditCode") && it.str("systemFlag") == call.param("systemFlag") }

    /** replaces the entry of [list] that [same] finds (within [receiver]) with [entry] */
    private fun BackendServer.save(list: String, entry: JsonObject, receiver: String?, same: (JsonObject) -> Boolean) {
        receiver?.let { entry.addProperty("receiver", it) }
        val entries = state.array(list)
        entries.removeAll { it.asJsonObject.let { e -> e.str("receiver") == receiver && same(e) } }
        entries.add(entry)
    }

    /** the signed-in driver's document of [kind] in the seed, when the picture the call names was uploaded */
    private fun BackendServer.document(call: BackendServer.Call, kind: String): JsonObject? {
        val phone = call.user().str("phone") ?: return null
        Oss.publicObject(this, call.param("url"))?.takeIf { it.isNotEmpty() } ?: return null
        return state.obj("ocr").obj(kind).getAsJsonObject(phone)
    }

    private fun BackendServer.pageUser(call: BackendServer.Call) = call.param("token")?.removePrefix("Bearer ")
        ?.let { state.obj("tokens").str(it) }?.let { phone -> state.list("users").firstOrNull { it.str("phone") == phone } }

    private fun page(text: String) =
        BackendServer.Reply(200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>$text</body></html>", "text/html;charset=UTF-8")

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
}
