package com.evbetor.driver.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.evbetor.driver.mvp.model.entity.Constant
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

/**
 * WeChat returns the answer to the bind request (SendAuth) here. A granted code is posted as the
 * {"event": "wechatLogin", "code": code} map that the Mine screens turn into the bind request.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false)
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // A refused or cancelled authorization posts nothing, so nothing is bound.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val map = HashMap<String, Any?>()
            map["event"] = Constant.EVENT_WECHAT_LOGIN
            map["code"] = resp.code
            EventBus.getDefault().post(map)
        }
        finish()
    }
}
