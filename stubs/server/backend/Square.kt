// Stand-in for the app's backend: the supply square paths (the list with its address filters, a supply's detail,
// the carrier's can-snatch check and archive, grabbing,
// bidding and grab applications with their query, and the driver's participations).
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Serves supply-square routes from shared state: supplies in "squareSupplies" are filtered by
 * area-code prefixes (trailing "00" pairs stripped; empty or "100000" matches all) and paged by
 * the request's page.current and pageSize, which default to 1 and 10. Grabbing with a param body
 * records an application; otherwise it checks business type and remaining amount, then subtracts
 * the preload weight and one car. Applications get ids AP<n> and status APPLYING, and only the
 * caller's APPLYING ones can be updated. Carrier archives are added as AUDITING per credit code,
 * and the can-snatch check passes only at PASS.
 */
object Square {

    fun mount(server: BackendServer) = with(server) {
        route("/api/wap/driver/goodsupply/squarePage") { call ->
            call.user()
            val from = area(call.param("consignorAddressCode"))
            val to = area(call.param("recipientAddressCode"))
            page(call, supplies().filter {
                it.str("consignorAddressCode").orEmpty().startsWith(from) && it.str("recipientAddressCode").orEmpty().startsWith(to)
            })
        }
        route("/api/wap/driver/goodsupply/carrierGoodsDetails") { call ->
            call.user()
            supply(call.param("businessNo"))?.let { ok(JsonObject().apply { add("ptGoods", it) }) } ?: fail("货源不存在", "goods_not_exist")
        }
        route("/api/v2/grabBidding/apply/checkIsParticipate") { call ->
            val param = call.json.obj("param")
            ok(applies(call.user(), param.str("openGoodsSupplyNo")).any { it.str("applyType") == param.str("applyType") })
        }
        route("/api/v2/grabBidding/apply/driverApplyList") { call ->
            val user = call.user()
            val no = call.json.obj("param").str("openGoodsSupplyNo")
            val others = state.list("squareApplies").filter { it.str("openGoodsSupplyNo") == no && it.str("driverTel") != user.str("phone") }
            ok(JsonObject().apply {
                add("selfList", BackendServer.tree(applies(user, no)))
                add("otherList", BackendServer.tree(others.map { mapOf("carNo" to it.str("carNo"), "biddingAmount" to it.str("biddingAmount")) }))
            })
        }
        route("/api/wap/driver/transbill/canSnatchGoods") { call ->
            val archive = archives(call.param("carrierCreditCode")).firstOrNull {
                it.str("driverTel") == call.user().str("phone") && it.str("carNo") == call.param("carNo")
            }
            when (archive?.str("status")) {
                null -> fail("您的信息未经过承运商审核", "carrier_grab_tips")
                "PASS" -> ok("可以抢单")
                else -> fail("车辆未通过承运商审核", "carrier_car_not_audit")
            }
        }
        route("/api/wap/driver/transbill/commitArchiver") { call ->
            val phone = call.user().str("phone")
            val archives = state.obj("squareCarrierArchives")
            val list = archives.getAsJsonArray(call.param("carrierCreditCode")) ?: JsonArray().also { archives.add(call.param("carrierCreditCode"), it) }
            list.add(JsonObject().apply { addProperty("driverTel", phone); addProperty("carNo", call.param("carNo")); addProperty("status", "AUDITING") })
            ok("已提交承运商审核")
        }
        route("/api/wap/driver/transbill/grabGoods") { call ->
            val user = call.user()
            if (call.json.has("param")) apply(call.json.obj("param")) else {
                val supply = supply(call.param("goodsSupplyNo"))
                val weight = call.param("preLoadWeight")?.toDoubleOrNull() ?: 0.0
                when {
                    supply == null -> fail("货源不存在", "goods_not_exist")
                    supply.str("businessType") != call.param("businessType") -> fail("业务类型与货源不符", "business_type_error")
                    weight > (supply.str("restMainAmount")?.toDoubleOrNull() ?: 0.0) -> fail("货源剩余量不足", "goods_not_enough")
                    else -> {
                        supply.addProperty("restMainAmount", (supply.str("restMainAmount")!!.toBigDecimal() - weight.toBigDecimal()).stripTrailingZeros().toPlainString())
                        supply.addProperty("restCarAmount", ((supply.str("restCarAmount")?.toInt() ?: 1) - 1).toString())
                        state.array("squareGrabs").add(call.json.deepCopy().apply { addProperty("driverTel", user.str("phone")) })
                        ok("抢单成功")
                    }
                }
            }
        }
        route("/api/v2/grabBidding/apply/add") { call ->
            call.user()
            apply(call.json.obj("param"))
        }
        route("/api/v2/grabBidding/apply/update") { call ->
            val param = call.json.obj("param")
            val old = applies(call.user(), param.str("openGoodsSupplyNo")).firstOrNull { it.str("id") == param.str("id") }
            if (old == null || old.str("status") != "APPLYING") fail("申请不存在或已处理", "apply_not_exist")
            else ok("修改成功").also { param.entrySet().forEach { (k, v) -> if (!v.isJsonNull) old.add(k, v) } }
        }
        route("/api/wap/driver/goodsupply/participate/goodsPage") { call ->
            val phone = call.user().str("phone")
            val nos = state.list("squareApplies").filter { it.str("driverTel") == phone }.map { it.str("openGoodsSupplyNo") }
            page(call, supplies().filter { it.str("businessNo") in nos })
        }
    }

    private fun BackendServer.supplies() = state.list("squareSupplies")

    private fun BackendServer.supply(no: String?) = supplies().firstOrNull { it.str("businessNo") == no }

    private fun BackendServer.archives(carrier: String?) = state.obj("squareCarrierArchives").getAsJsonArray(carrier ?: "")?.map { it.asJsonObject }.orEmpty()

    private fun BackendServer.applies(user: JsonObject, no: String?) =
        state.list("squareApplies").filter { it.str("openGoodsSupplyNo") == no && it.str("driverTel") == user.str("phone") }

    /** a new application of the supply the param names, waiting for the carrier's choice */
    private fun BackendServer.apply(param: JsonObject): BackendServer.Reply {
        if (supply(param.str("openGoodsSupplyNo")) == null) return fail("货源不存在", "goods_not_exist")
        val applies = state.array("squareApplies")
        applies.add(param.deepCopy().apply { addProperty("id", "AP${applies.size() + 1}"); addProperty("status", "APPLYING") })
        return ok("提交成功")
    }

    /** the leading digits of an area code ("370100" → "3701"); the whole country and no choice match all */
    private fun area(code: String?) = if (code.isNullOrEmpty() || code == "100000") "" else code.replace(Regex("(00)+$"), "")

    /** one page of rows as BaseList {page, list} */
    private fun page(call: BackendServer.Call, rows: List<JsonObject>): BackendServer.Reply {
        val page = call.json.obj("page")
        val current = page.get("current")?.asInt ?: 1
        val size = page.get("pageSize")?.asInt ?: 10
        return ok(JsonObject().apply {
            add("page", page)
            add("list", BackendServer.tree(rows.drop((current - 1) * size).take(size)))
        })
    }
}
