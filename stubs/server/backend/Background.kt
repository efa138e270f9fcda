// Stand-in for the app's backend: what its background jobs call, the waybill status polling of the
// open waybill screen (the time of the waybill's last status change; each poll is counted).
package backend

import backend.BackendServer.Companion.fail
import backend.BackendServer.Companion.ok

object Background {

    fun mount(server: BackendServer) = with(server) {
        route("/api/wap/driver/transbill/pollingStatus") { call ->
            call.user()
            val no = call.param("transBillNo") ?: ""
            val waybill = state.list("waybills").firstOrNull { it.str("transBillNo") == no } ?: return@route fail("运单不存在")
            state.obj("polls").addProperty(no, (state.obj("polls").get(no)?.asInt ?: 0) + 1)
            ok(waybill.str("gmtModified"))
        }
    }
}
