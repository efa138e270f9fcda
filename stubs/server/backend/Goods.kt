// Stand-in for the app's backend: the home tab and finding goods (the driver's goods owners and their
// waybill lists, goods supplies, QR codes, waybill creation, the form templates of every area) and the
// OSS host's pound QR templates.
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

object Goods {

    fun mount(server: BackendServer) = with(server) {
        route("/app/v2/cooperation/company/list") { call ->
            ok(page(call.json, owners(call).map { c ->
                JsonObject().apply {
                    addProperty("companyName", c.str("companyName")); addProperty("companySocialCode", c.str("socialCreditCode"))
                    addProperty("logo", c.str("logo"))
                }
            }))
        }
        route("/app/v2/cooperation/company/page") { call ->
            ok(page(call.json, owners(call).map { c ->
                JsonObject().apply {
                    addProperty("companyName", c.str("companyName")); addProperty("socialCreditCode", c.str("socialCreditCode"))
                    addProperty("companyLogo", c.str("logo"))
                    addProperty("goodsNumber", state.list("goodsSupplies").count { it.str("sourceSocialCode") == c.str("socialCreditCode") })
                }
            }))
        }
        route("/app/v2/cooperation/company/add") { call ->
            val user = call.user().str("userCode")
            val code = call.param("companySocialCode")
            when {
                company(code) == null -> fail("未找到该企业", "company_not_found")
                owners(call).any { it.str("socialCreditCode") == code } -> fail("该货主已添加", "company_exists")
                else -> ok("添加成功").also {
                    state.array("goodsOwners").add(JsonObject().apply { addProperty("userCode", user); addProperty("companySocialCode", code) })
                }
            }
        }
        route("/app/v2/cooperation/company/delete") { call ->
            val user = call.user().str("userCode")
            val code = call.param("companySocialCode")
            if (state.array("goodsOwners").removeAll { it.asJsonObject.let { o -> o.str("userCode") == user && o.str("companySocialCode") == code } })
                ok("删除成功") else fail("该货主不存在", "company_not_found")
        }
        route("/api/wap/driver/goodsupply/companyCanSnatch") { call ->
            ok(company(call.query["socialCreditCode"])?.get("canSnatch")?.asBoolean == true)
        }
        route("/api/wap/driver/transbill/page") { call ->
            val phone = call.user().str("phone")
            val states = call.json.getAsJsonArray("mainStates")?.map { it.asString }
            val source = call.json.str("sourceSocialCode")
            ok(page(call.json, state.list("waybills").filter {
                it.str("driverTel") == phone && (states == null || it.str("mainState") in states) && (source == null || it.str("sourceSocialCode") == source)
            }.map { row(it) }))
        }
        // the companies' form templates (goods, waybills, pound slips, the square's) by function key
        route("/api/wap/driver/transbill/pullTemplate") { call ->
            call.user()
            val source = call.json.str("sourceSocialCode")
            val key = call.json.str("functionKey") ?: ""
            val templates = state.obj("templates").getAsJsonObject(source ?: "") ?: JsonObject()
            // a template may name another one it shares its model with
            val model = templates.get(key)?.let { if (it.isJsonPrimitive) templates.get(it.asString) else it } ?: return@route fail("模板未配置", "template_not_exist")
            ok(JsonObject().apply {
                addProperty("sourceSocialCode", source); addProperty("functionKey", key); addProperty("modelString", model.toString())
            })
        }
        route("/api/wap/driver/goodsupply/page") { call ->
            val p = call.json.getAsJsonObject("param") ?: JsonObject()
            fun matches(s: JsonObject, filter: String, vararg keys: String) =
                p.str(filter).isNullOrEmpty() || keys.any { s.str(it)?.contains(p.str(filter)!!) == true }
            ok(page(p, state.list("goodsSupplies").filter { s ->
                s.str("sourceSocialCode") == call.json.str("clientId") && s.str("businessType") == p.str("businessType") &&
                        inArea(s.str("consignerAddressCode"), p.str("consignerAddressCode")) &&
                        inArea(s.str("recipientAddressCode"), p.str("recipientAddressCode")) &&
                        matches(s, "materialLabel", "consignerMaterialLabel", "recipientMaterialLabel") &&
                        matches(s, "companyName", "consignerCompanyName", "recipientCompanyName") && matches(s, "carrierName", "carrierNames")
            }))
        }
        route("/api/wap/driver/goodsupply/detail") { call ->
            supply(call)?.let { ok(it) } ?: fail("货源不存在", "goods_not_found")
        }
        route("/api/wap/driver/transbill/createTransBill") { call ->
            val user = call.user()
            val p = call.json.getAsJsonObject("param") ?: JsonObject()
            val supply = supply(call)
            val carriers = supply?.str("carrierJsonInfo")?.let { com.google.gson.JsonParser.parseString(it).asJsonArray }
            when {
                supply == null -> fail("货源不存在", "goods_not_found")
                p.str("carNo").isNullOrEmpty() -> fail("车牌号不能为空", "car_no_empty")
                carriers?.none { it.asJsonObject.str("carrierCreditCode") == p.str("carrierCreditCode") } != false ->
                    fail("承运商不在该货源范围内", "carrier_not_match")
                else -> {
                    val waybills = state.array("waybills")
                    val no = "TB" + SimpleDateFormat("yyyyMMdd").format(Date()) + "%04d".format(waybills.size() + 1)
                    waybills.add(JsonObject().apply {
                        addProperty("transBillNo", no); addProperty("driverTel", user.str("phone"))
                        addProperty("sourceSocialCode", supply.str("sourceSocialCode")); addProperty("businessType", p.str("businessType"))
                        addProperty("mainState", "TO_PERFORM"); addProperty("statusLabel", "待执行"); addProperty("showTags", "DRIVER")
                        addProperty("carNo", p.str("carNo")); addProperty("goodsSupplyNo", p.str("goodsSupplyNo"))
                        addProperty("label1", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date()))
                        addProperty("label3", supply.str("consignerAddressCode")); addProperty("label4", supply.str("recipientAddressCode"))
                        addProperty("label5", supply.str("consignerCompanyName")); addProperty("label6", supply.str("recipientCompanyName"))
                        addProperty("midleInfo", "${supply.str("consignerMaterialLabel")} ${p.str("preLoadWeight")}吨")
                        add("param", p)
                    })
                    supply.addProperty("restCarAmount", ((supply.str("restCarAmount")?.toIntOrNull() ?: 1) - 1).toString())
                    ok(no)
                }
            }
        }
        route("/api/wap/driver/qrCode/parse") { call ->
            val parts = call.json.str("qrString").orEmpty().split(',')
            state.list("goodsSupplies").firstOrNull { it.str("goodsSupplyNo") in parts }?.let { s ->
                ok(JsonObject().apply {
                    addProperty("businessType", s.str("businessType"))
                    add("params", JsonArray().apply { add(s.str("goodsSupplyNo")); add(s.str("sourceSocialCode")) })
                })
            } ?: fail("无法识别的二维码", "qr_code_invalid")
        }
        route("/platformTemplate/poundQrCode/") { call ->
            val code = call.exchange.requestURI.path.substringAfterLast('/').removeSuffix(".json")
            state.obj("poundQrCodes").get(code)?.let { BackendServer.Reply(200, it.toString()) } ?: BackendServer.Reply(404, "")
        }
    }

    private fun BackendServer.company(code: String?) = state.list("goodsCompanies").firstOrNull { it.str("socialCreditCode") == code }

    /** the signed-in driver's goods owners, as companies */
    private fun BackendServer.owners(call: BackendServer.Call): List<JsonObject> {
        val user = call.user().str("userCode")
        return state.list("goodsOwners").filter { it.str("userCode") == user }.mapNotNull { company(it.str("companySocialCode")) }
    }

    /** a waybill's list row; a shared one carries in its content what the row draws of its sub-bills: the business type and each
     *  sub-bill's company and material on the side the goods go to (come from, for a purchase) */
    private fun BackendServer.row(bill: JsonObject): JsonObject {
        if (bill.str("subBusinessNo") == null) return bill
        val detail = with(Waybill) { detail(bill) }
        val type = detail.str("noticeType")
        val (side, vo) = if (type == "PURCHASE") "consigner" to "consignerComnpanyVo" else "recipient" to "recipientCompanyVo"
        val supplies = JsonArray().apply {
            detail.getAsJsonArray("subTransBills").map { it.asJsonObject.obj(vo) }.forEach { party ->
                add(JsonObject().apply { addProperty("supplyName", party.str(side + "CompanyName")); addProperty("materialLabel", party.str(side + "MaterialLabel")) })
            }
        }
        val show = JsonObject().apply { addProperty("businessType", type); add("supplyListShows", supplies) }
        return bill.deepCopy().apply { addProperty("content", JsonObject().apply { add("mainInfoShow", show) }.toString()) }
    }

    private fun BackendServer.supply(call: BackendServer.Call): JsonObject? {
        val p = call.json.getAsJsonObject("param") ?: JsonObject()
        val no = p.str("goodSupplyNo") ?: p.str("goodsSupplyNo")
        return state.list("goodsSupplies").firstOrNull { it.str("goodsSupplyNo") == no }
    }

    /** "100000" is everywhere; a province or city code takes the areas below it */
    private fun inArea(code: String?, area: String?) = area == null || area == "100000" || code?.startsWith(area.trimEnd('0')) == true

    /** one page of [rows] as {page, list}, by the request's page{current,pageSize} or current/pageSize */
    private fun page(request: JsonObject, rows: List<JsonElement>): JsonObject {
        val p = request.getAsJsonObject("page") ?: request
        val current = p.get("current")?.asInt ?: 1
        val size = p.get("pageSize")?.asInt ?: 10
        return JsonObject().apply {
            add("page", JsonObject().apply { addProperty("current", current); addProperty("pageSize", size); addProperty("total", rows.size) })
            add("list", JsonArray().apply { rows.drop((current - 1) * size).take(size).forEach { add(it) } })
        }
    }
}
