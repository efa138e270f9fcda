// Stand-in for the app's backend: the waybill execution paths (detail, function keys,
// start/finish, sign-in, queue, appointment, pound slips, payments, confirm delivery, custom forms,
// status timeline) over the "waybills" of seed-waybill.json (the list rows the owner's page shows,
// each with its detail). Each act moves the waybill's status and adds a node to its timeline; the
// buttons, the list state and the polled change time (Background.kt) follow the status.
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Serves waybill routes over the state's "waybills" list, finding a bill by transBillNo and
 * answering trans_bill_not_found when none matches. Begin, finish, signs, pound slips and GPS
 * delivery confirmation go through move, which appends a timed node to the timeline (first built
 * from INIT and the current status), sets status, derives mainState (INIT to TO_PERFORM, FINISH to
 * FINISHED, else IN_EXECUTION) and stamps gmtModified. detail merges shared party objects, the
 * bill's detail fields and its status's buttons, recursing into comma-separated sub-bills.
 * Bookings decrement a period's canAppointmentNum and cancelling restores it; pay orders are
 * numbered PO000001 onward and stored UNPAID.
 */
object Waybill {

    private const val API = "/api/wap/driver/transbill/"

    fun mount(server: BackendServer) = with(server) {
        route(API + "getTransBillInfo") { call -> call.user(); ok(detail(bill(call.param("transBillNo")) ?: return@route missing())) }
        route(API + "loadBillOutInfo") { call -> ok(state.obj("billOutInfo").get(call.json.obj("param").str("transBillNo")) ?: JsonArray()) }
        route("/app/v2/functionKey/getFunctionKey") { call -> ok(state.obj("functionKeys").str(call.param("clientId").orEmpty()).orEmpty()) }
        route(API + "valueAddedButtons") { call -> ok(state.obj("valueAddedButtons").get(call.param("transBillNo")) ?: JsonObject()) }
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
            val corp = call.param("corpSocialCreditCode")
            val types = call.json.getAsJsonArray("signTypes")?.map { it.asInt }
            val code = call.param("code")
            ok(JsonObject().apply {
                add("list", JsonArray().apply {
                    state.list("signPoints").filter { p ->
                        p.str("corpSocialCreditCode") == corp && (types == null || p.get("signType").asInt in types) &&
                                p.getAsJsonArray("materialCodeList").let { m -> m == null || m.size() == 0 || m.any { it.asString == code || it.asString == "ALL" } }
                    }.forEach { add(it) }
                })
                add("signConfigDto", company(corp)?.get("signConfig"))
            })
        }
        route("/api/wap/driver/sign/config") { call -> ok(company(call.param("socialCreditCode"))?.get("signConfig") ?: JsonObject()) }
        route(API + "signTransBill") { call ->
            val bill = bill(call.param("transBillNo")) ?: return@route missing()
            val point = state.list("signPoints").firstOrNull {
                it.str("id") == call.param("signPointId") && it.str("corpSocialCreditCode") == call.param("sourceSocialCode")
            } ?: return@route fail("签到点不存在")
            val side = if (call.param("businessTypeEnum") == "PURCHASE") "SH" else "FH"
            if (call.json.get("gpsSign")?.asBoolean == true && gpsUnpaid(bill, call.param("sourceSocialCode"), call.param("rsType")))
                return@route fail("请先支付GPS签到服务费", "GPS_SIGN_DRIVER_NEED_PAY")
            bill.obj("signs").add(side, call.json.deepCopy().apply {
                addProperty("signPointName", point.str("pointName")); addProperty("signTime", now())
            })
            move(bill, side + "_SIGN")
            ok("签到成功")
        }
        // vehicle GPS sign: the company may charge the driver for it (paid orders only; the pay stand-in leaves orders unpaid)
        route("/api/wap/driver/sign/canGpsSign") { call ->
            val bill = bill(call.json.obj("param").str("transBillNo")) ?: return@route missing()
            if (gpsUnpaid(bill, call.param("clientId"), call.json.obj("param").str("rsType"))) fail("GPS签到需支付服务费", "GPS_SIGN_DRIVER_NEED_PAY") else ok(true)
        }
        route("/v1/app/pay/loadGpsGoods") { ok(state.get("gpsGoods")) }
        route(API + "loadVehicleTrajectory") { call ->
            call.user()
            ok(state.obj("vehiclePositions").get(call.param("carNo").orEmpty()))
        }
        // the sign photos: the signed side's images; a re-sign only while the side is at its sign, a make-up adds an image
        route("/api/wap/driver/sign/signImg") { call ->
            val signs = (bill(call.param("transBillNo")) ?: return@route missing()).obj("signs")
            ok(JsonObject().apply {
                for ((side, party) in listOf("FH" to "consigner", "SH" to "recipient")) signs.getAsJsonObject(side)?.let { sign ->
                    addProperty("${party}CorpSocialCreditCode", sign.str("sourceSocialCode")); addProperty("${party}SignImg", sign.str("imgs"))
                    addProperty("${party}SignTime", sign.str("signTime")); addProperty("${party}SignMethod", "IMG")
                }
            })
        }
        route("/api/wap/driver/sign/canRepeatSign") { call ->
            val param = call.json.obj("param")
            val bill = bill(param.str("transBillNo")) ?: return@route missing()
            if (bill.str("status") == (if (param.str("businessType") == "PURCHASE") "SH_SIGN" else "FH_SIGN")) ok(true)
            else fail("当前不可重新签到", "repeat_sign_not_allowed")
        }
        route("/api/wap/driver/sign/makeUpImg") { call ->
            val bill = bill(call.param("transBillNo")) ?: return@route missing()
            val sign = bill.obj("signs").getAsJsonObject(if (call.param("addSignImgSource") == "RECEIVE") "SH" else "FH") ?: return@route fail("尚未签到")
            if (call.param("sourceSocialCode") != sign.str("sourceSocialCode")) return@route fail("企业信息不符")
            sign.addProperty("imgs", listOfNotNull(sign.str("imgs"), call.param("imgs")).joinToString(","))
            ok("补录成功")
        }
        // queue at the company: the waybill's car in the company's queue
        route(API + "transBillQueue") { call ->
            val queue = state.obj("queues").getAsJsonObject(call.param("clientId").orEmpty()) ?: return@route fail("当前不在排队中")
            val car = bill(call.json.obj("param").str("transBillNo"))?.str("carNo")
            val place = queue.getAsJsonArray("cars").indexOfFirst { it.asString == car }
            if (place < 0) fail("当前不在排队中") else ok("${queue.str("orderName")}：您排在第${place + 1}位，前面还有${place}辆车")
        }
        route(API + "transBillQueueList") { call ->
            val queue = state.obj("queues").getAsJsonObject(call.param("clientId").orEmpty()) ?: return@route ok(JsonArray())
            ok(JsonArray().apply {
                queue.getAsJsonArray("cars").forEachIndexed { i, car ->
                    add(JsonObject().apply { addProperty("orderName", queue.str("orderName")); addProperty("orderNum", i + 1); addProperty("carNo", car.asString) })
                }
            })
        }
        // appointments: the company's points and periods; booking takes a place of the period
        route(API + "signAppointmentStatus") { call ->
            val bill = bill(call.json.obj("param").str("transBillNo")) ?: return@route missing()
            val status = when {
                bill.has("appointment") -> "BOOKED"
                state.obj("appointmentAddresses").has(call.param("clientId").orEmpty()) -> "NO_APPOINTMENT"
                else -> "NO_NEED_APPOINTMENT"
            }
            ok(JsonObject().apply { addProperty("appointmentStatus", status) })
        }
        route(API + "signAppointmentAddress") { call -> ok(state.obj("appointmentAddresses").get(call.param("clientId").orEmpty()) ?: JsonArray()) }
        route(API + "canAppointmentInfo") { call ->
            ok(state.obj("appointmentPeriods").get(call.json.obj("param").str("appointmentAddressId").orEmpty()) ?: JsonArray())
        }
        route(API + "appointmentOrCancel") { call ->
            val param = call.json.obj("param")
            val bill = bill(param.str("transBillNo")) ?: return@route missing()
            if (param.str("appointmentType") == "CANCEL_APPOINTMENT") {
                val booked = bill.remove("appointment")?.asJsonObject ?: return@route fail("尚未预约")
                period(booked.str("addressId"), booked.str("periodId"))?.let { it.addProperty("canAppointmentNum", (it.str("canAppointmentNum")!!.toInt() + 1).toString()) }
                return@route ok("取消成功")
            }
            val (addressId, period) = state.obj("appointmentPeriods").entrySet().firstNotNullOfOrNull { (id, list) ->
                list.asJsonArray.map { it.asJsonObject }.firstOrNull { it.str("canAppointmentId") == param.str("appointmentTimeId") }?.let { id to it }
            } ?: return@route fail("预约时段不存在")
            val left = period.str("canAppointmentNum")?.toIntOrNull() ?: 0
            if (left <= 0) return@route fail("该时段已约满")
            if (bill.has("appointment")) return@route fail("您已预约")
            period.addProperty("canAppointmentNum", (left - 1).toString())
            bill.add("appointment", JsonObject().apply { addProperty("addressId", addressId); addProperty("periodId", period.str("canAppointmentId")) })
            ok("预约成功")
        }
        route(API + "signAppointmentInfo") { call ->
            val booked = bill(call.json.obj("param").str("transBillNo"))?.getAsJsonObject("appointment") ?: return@route fail("尚未预约")
            val address = state.obj("appointmentAddresses").entrySet().flatMap { it.value.asJsonArray.map { a -> a.asJsonObject } }.first { it.str("id") == booked.str("addressId") }
            val period = period(booked.str("addressId"), booked.str("periodId"))!!
            ok(JsonObject().apply {
                addProperty("appointmentAddressInfo", address.str("addressName")); addProperty("appointmentInstructions", address.str("appointmentInstructions"))
                addProperty("appointmentDate", period.str("canAppointmentDate"))
                addProperty("appointmentStartTime", period.str("appointmentStartTime")); addProperty("appointmentEndTime", period.str("appointmentEndTime"))
                addProperty("allowAppointment", true); addProperty("allowReViewAppointment", true)
            })
        }
        // pound slips: each side's slip is kept with the waybill; saving one confirms that side's delivery
        route("/api/wap/driver/pound/getPound") { call -> ok(bill(call.param("transBillNo"))?.getAsJsonObject("pound") ?: JsonObject()) }
        route("/api/wap/driver/pound/getListPound") { call ->
            ok(JsonArray().apply { call.json.getAsJsonArray("transBillNos")?.forEach { add(bill(it.asString)?.getAsJsonObject("pound") ?: JsonObject()) } })
        }
        route("/api/wap/driver/pound/savePound") { call -> savePounds(listOf(call.json)) }
        route("/api/wap/driver/pound/saveListPound") { call -> savePounds(JsonParser.parseString(call.text).asJsonArray.map { it.asJsonObject }) }
        route(API + "getAllocateType") { call -> ok(JsonObject().apply { addProperty("allocateType", bill(call.param("transBillNo"))?.obj("detail")?.str("allocateType") ?: "OUT") }) }
        // driver's extra information for the settlement (bank card), kept with the waybill
        route(API + "saveCustomInfo") { call ->
            val bill = bill(call.param("transBillNo")) ?: return@route missing()
            call.json.getAsJsonObject("transBillExtendDto")?.entrySet()?.forEach { (k, v) -> bill.obj("detail").obj("transBillExtendVo").add(k, v) }
            ok("保存成功")
        }
        // payments: site fees of the companies, the platform's channels; orders are made, and stay unpaid
        route("/v1/app/pay/getDzPayInfo") { call ->
            val bill = bill(call.json.obj("param").str("transBillNo")) ?: return@route missing()
            val fee = state.obj("siteFees").getAsJsonObject(call.param("clientId").orEmpty()) ?: return@route fail("该企业未开通电子交费")
            ok(fee.deepCopy().apply { addProperty("paid", bill.obj("paidFees").has(call.param("clientId"))) })
        }
        route(API + "finishPay") { call ->
            val param = call.json.obj("param")
            val bill = bill(param.str("transBillNo")) ?: return@route missing()
            val fee = state.obj("siteFees").getAsJsonObject(call.param("clientId").orEmpty())
            if (fee?.get("amount")?.asDouble != 0.0) return@route fail("费用未支付")
            bill.obj("paidFees").add(call.param("clientId"), param.obj("t"))
            ok("交费完成")
        }
        route("/v1/app/pay/loadPlatformMerchantChannel") { ok(state.get("payChannels")) }
        route("/v1/app/pay/loadConfirmDeliveryGoods") { ok(state.get("confirmDeliveryGoods")) }
        for ((path, industry) in listOf("createDzPayOrder" to "dzPaymentNotice", "createManualPayOrder" to "manualPaymentNotice",
                "createGpsPayOrder" to "gpsPaymentNotice", "createConfirmDeliveryPayOrder" to "confirmDeliveryPaymentNotice")) {
            route("/v1/app/pay/$path") { call -> order(call, industry) }
        }
        // confirm delivery by the vehicle's position, once the driver has paid for it
        route("/app/v2/business/location/canConfirmDelivery") { call ->
            val bill = bill(call.param("businessNo")) ?: return@route missing()
            ok(if (bill.get("confirmDeliveryPaid")?.asBoolean == true) "PAID" else "UNPAID")
        }
        route("/app/v2/business/location/getConfirmDeliveryLocation") { call ->
            bill(call.param("businessNo")) ?: return@route missing()
            val recipient = state.obj("transBillParties").obj("recipientCompanyVo")
            ok(JsonObject().apply {
                addProperty("recipientGeoLatitude", recipient.str("recipientGeoLatitude")); addProperty("recipientGeoLongitude", recipient.str("recipientGeoLongitude"))
                addProperty("recipientAddress", recipient.str("recipientAddress")); addProperty("confirmDeliveryRange", state.get("confirmDeliveryRange")?.asInt ?: 1000)
            })
        }
        route("/app/v2/business/location/updateConfirmDeliveryInformation") { call ->
            val bill = bill(call.param("businessNo")) ?: return@route missing()
            if (bill.get("confirmDeliveryPaid")?.asBoolean != true) return@route fail("请先支付确认送达服务费", "confirm_delivery_unpaid")
            bill.add("confirmDelivery", call.json.deepCopy())
            move(bill, "CONFIRM_SHIPMENT_GPS")
            ok("确认成功")
        }
        route(API + "listProcessTree") { call -> ok(process(bill(call.param("businessNo")) ?: return@route missing())) }
        // the H5 pages of a waybill (token=Bearer … in the query): electronic pound / QA slip, more info, trajectory, the older detail
        route("/driver/nElectronTips") { call ->
            h5(call) { bill ->
                val side = if (call.param("type").orEmpty().endsWith("_SH")) "recipient" else "consigner"
                val pound = bill.obj("pound")
                if (call.param("type").orEmpty().startsWith("ELECTRON_QA")) "电子质检单 ${bill.str("transBillNo")} ${call.param("materialCode")} 合格"
                else "电子磅单 ${pound.str(side + "PoundNo")} ${pound.str(side + if (side == "consigner") "NetWeight" else "RealWeight")}吨" +
                    (pound.str(side + "PoundImg")?.let { "<img src=\"$url/$it\">" } ?: "")
            }
        }
        route("/driver/moreInfo") { call ->
            h5(call) { bill -> "${company(call.param("clientId"))?.str("companyName")} ${call.param("innerTag")} ${bill.str("transBillNo")} ${bill.str("midleInfo")}" }
        }
        route("/driver/ntrace") { call ->
            h5(call) { bill -> state.obj("vehiclePositions").getAsJsonObject(bill.str("carNo").orEmpty())?.let { "${bill.str("carNo")} ${it.str("adr")} ${it.str("utc")}" } ?: "暂无轨迹" }
        }
        route("/driver/waybill") { call -> h5(call) { bill -> "${bill.str("transBillNo")} ${bill.str("carNo")} ${bill.str("midleInfo")} ${bill.str("status")}" } }
    }

    /** an H5 page of the waybill the query names, for a signed-in token */
    private fun BackendServer.h5(call: BackendServer.Call, body: (JsonObject) -> String): BackendServer.Reply {
        val signedIn = state.obj("tokens").has(call.param("token")?.removePrefix("Bearer "))
        val bill = bill(call.param("transBillNo"))
        val text = if (!signedIn) "登录已失效" else bill?.let(body) ?: "运单不存在"
        return BackendServer.Reply(if (signedIn) 200 else 401, "<html><body>$text</body></html>", "text/html;charset=UTF-8")
    }

    private fun BackendServer.company(code: String?) = state.list("goodsCompanies").firstOrNull { it.str("socialCreditCode") == code }

    private fun BackendServer.missing() = fail("运单不存在", "trans_bill_not_found")

    private fun BackendServer.gpsUnpaid(bill: JsonObject, clientId: String?, rsType: String?) =
        state.obj("gpsSignFees").has(clientId.orEmpty()) && !bill.obj("paidFees").has("GPS/$rsType")

    private fun BackendServer.period(addressId: String?, periodId: String?) = state.obj("appointmentPeriods").getAsJsonArray(addressId.orEmpty())
        ?.map { it.asJsonObject }?.firstOrNull { it.str("canAppointmentId") == periodId }


    private fun BackendServer.savePounds(slips: List<JsonObject>): BackendServer.Reply {
        val bills = slips.map { bill(it.obj("newPound").str("transBillNo")) ?: return missing() }
        slips.zip(bills).forEach { (slip, bill) ->
            slip.obj("newPound").entrySet().forEach { (k, v) -> bill.obj("pound").add(k, v) }
            move(bill, if (slip.str("operateType") == "SH_CONFIRM") "SH_CONFIRM_RECEIVING" else "FH_CONFIRM_DELIVER")
        }
        // a shared (spell) waybill moves with its sub-bills' slips
        state.list("waybills").filter { main -> main.str("subBusinessNo")?.split(',')?.any { it in bills.map { b -> b.str("transBillNo") } } == true }
            .forEach { move(it, bills[0].str("status")!!) }
        return ok("保存成功")
    }

    /** a pay order for the platform's channel; what the app hands to the pay SDK (Alipay's order string, WeChat's prepay) */
    private fun BackendServer.order(call: BackendServer.Call, industry: String): BackendServer.Reply {
        call.user()
        val param = if (call.json.has("param")) call.json.obj("param") else call.json
        val scene = param.obj("sceneInfo")
        val channel = state.getAsJsonArray("payChannels").map { it.asJsonObject }
            .firstOrNull { it.str("payWay") == scene.str("payWay") && it.str("channel") == scene.str("payChannel") } ?: return fail("支付渠道不可用", "pay_channel_invalid")
        val orders = state.array("waybillPayOrders")
        val no = "PO%06d".format(orders.size() + 1)
        orders.add(JsonObject().apply {
            addProperty("combineOrderNo", no); addProperty("payIndustry", industry); addProperty("status", "UNPAID")
            addProperty("clientId", call.param("clientId")); add("request", call.json.deepCopy())
        })
        val orderString = if (channel.str("payWay") == "wechat") JsonObject().apply {
            addProperty("appid", "wx0000000000000001"); addProperty("partnerid", "1900000001"); addProperty("prepayid", "wx$no")
            addProperty("package", "Sign=WXPay"); addProperty("noncestr", no.lowercase()); addProperty("timestamp", 1714550400); addProperty("sign", "SIGN-$no")
        }.toString() else "app_id=2021000000000001&method=alipay.trade.app.pay&out_trade_no=$no&total_amount=${param.str("totalAmount")}&sign=SIGN-$no"
        return ok(JsonObject().apply { addProperty("combineOrderNo", no); addProperty("orderString", orderString) })
    }

    fun BackendServer.bill(no: String?): JsonObject? = state.list("waybills").firstOrNull { it.str("transBillNo") == no }

    /** the detail map: the waybill's own fields, the parties' objects, the buttons of its status and a shared waybill's sub-bills */
    fun BackendServer.detail(bill: JsonObject): JsonObject = state.obj("transBillParties").deepCopy().apply {
        bill.obj("detail").entrySet().forEach { (k, v) -> add(k, v.deepCopy()) }
        add("carInfoVo", JsonObject().apply { addProperty("carNo", bill.str("carNo")) })
        addProperty("transBillNo", bill.str("transBillNo"))
        addProperty("sourceSocialCode", bill.str("sourceSocialCode"))
        addProperty("status", bill.str("status"))
        add("nButtonsDto", JsonObject().apply { add("nbutton", state.obj("transBillButtons").get(bill.str("status"))?.deepCopy() ?: JsonArray()) })
        bill.str("subBusinessNo")?.let { subs -> add("subTransBills", JsonArray().apply { subs.split(',').forEach { add(detail(bill(it)!!)) } }) }
    }

    /** the timeline: INIT, then every status the waybill moved to */
    private fun process(bill: JsonObject): JsonArray = bill.getAsJsonArray("process") ?: JsonArray().also { list ->
        list.add(node("INIT", "2024-05-01 07:30:00"))
        if (bill.str("status") != "INIT") list.add(node(bill.str("status"), "2024-05-01 08:00:00"))
        bill.add("process", list)
    }

    private fun node(key: String?, time: String) = JsonObject().apply { addProperty("key", key); addProperty("value", time) }

    /** the waybill moves to [status]: its timeline gains a node, its list state and polled change time follow */
    fun move(bill: JsonObject, status: String) {
        process(bill).add(node(status, now()))
        bill.addProperty("status", status)
        bill.addProperty("mainState", when (status) { "INIT" -> "TO_PERFORM"; "FINISH" -> "FINISHED"; else -> "IN_EXECUTION" })
        bill.addProperty("gmtModified", now())
    }

    fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}
