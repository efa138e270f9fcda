/*
 * Handles two scan flows. getQrCodeData checks that the scanned text carries the expected trailing
 * tag, then fetches goods data and opens the details page. getPoundQrCodeData points the "ossURL"
 * domain at one of two hosts, then fetches pound QR data for the view's corporate credit code.
 * Every rejection or error shows a toast, hides the loading dialog and calls reScan so the user
 * can scan again.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.PoundQrCode
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.mvp.contract.ScanCodeContract
import com.evbetor.driver.mvp.model.api.LocalServer
import com.evbetor.driver.mvp.model.ScanCodeModel
import com.evbetor.driver.mvp.model.entity.QrCode
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class ScanCodePresenter(scanCodeModel: ScanCodeModel) : BasePresenter<ScanCodeContract.IScanCodeView, ScanCodeModel>(scanCodeModel), ScanCodeContract.IScanCodePresenter {
    override fun getQrCodeData() {
        // Drops the first character and splits on commas. For example, "Xa,b,qy566" becomes
        // ["a","b","qy566"], which passes the check below.
        val substring = view.getQrData()!!.substring(1)
        val list = substring.split(",")
        // Only codes whose last comma-separated field is the platform tag are accepted
        if(list[list.size-1] != "qy566"){
            ToastUtil.showShort("无法识别二维码，请使用蓝海货运二维码")
            view.hideLoadingDialog()
            view.reScan()
            return
        }
        val params = HashMap<String,Any>()
        // The full scanned string, first character included, is what gets sent.
        params["qrString"] = view.getQrData()!!
        addSubscribe(mModel.getQrCodeData(params),object : BaseObserver<BaseResult<QrCode>>(){
            override fun onSuccess(t: BaseResult<QrCode>?) {
                view.hideLoadingDialog()
                // The data is asserted non-null before the goods page is opened.
                view.startGoodsDetailsPage(t?.data!!)
            }

            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                view.hideLoadingDialog()
                view.reScan()
            }
        })
    }

    override fun getPoundQrCodeData() {
        // The domain must be registered before the request below so the model's call resolves
        // against it. A stored value of 1 picks the first host; any other value, including the
        // default -1, picks the second.
        if (SpUtil.get("Global_Environment", -1) == 1) {
            RetrofitUrlManager.getInstance().putDomain("ossURL", LocalServer.url("http://oss-test.cargo-app.example/"))
        } else {
            RetrofitUrlManager.getInstance().putDomain("ossURL", LocalServer.url("https://pic.cargo-app.example/"))
        }
        // This response is a PoundQrCode itself rather than a BaseResult wrapper, and it may be
        // null when passed to startAddPoundPage.
        addSubscribe(mModel.getPoundQrCodeData(view.getCorpSocialCreditCode()),object : BaseObserver<PoundQrCode>(){
            override fun onSuccess(t: PoundQrCode?) {
                view.hideLoadingDialog()
                view.startAddPoundPage(t)
            }

            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                view.hideLoadingDialog()
                view.reScan()
            }
        })
    }
}
