/*
 * Drives the driver's goods list screen. getSuppltInformation first loads the list's form config
 * and then always calls getAllGoods with the same callback. getAllGoods sends a paged, filtered
 * query built from the view's state and hands the result to that callback. Before grabbing a goods
 * item, getSignConfig reads the company's sign config and calls getCheckPoint only when grab
 * signing is enabled. When signing is off, it reports a null check point to the caller. Both
 * requests in that second path share the loading dialog opened in getSignConfig.
 */
package com.evbetor.driver.mvp.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.contract.FindGoodsContract
import com.evbetor.driver.mvp.contract.companySocialCreditCode
import com.evbetor.driver.mvp.contract.noticeType
import com.evbetor.driver.mvp.contract.conAddSearchCode
import com.evbetor.driver.mvp.contract.recAddSearchCode
import com.evbetor.driver.mvp.contract.current
import com.evbetor.driver.mvp.contract.size
import com.evbetor.driver.mvp.contract.filterData
import com.evbetor.driver.mvp.model.FindGoodsModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.GoodsData
import com.evbetor.driver.mvp.model.entity.SignConfig
import com.evbetor.driver.mvp.model.entity.Template

class FindGoodsPresenter(findGoodsModel: FindGoodsModel) :
    BasePresenter<FindGoodsContract.FGListView, FindGoodsModel>(findGoodsModel),
    FindGoodsContract.FGListPresenter {

    override fun getSuppltInformation(requestCallback: RequestCallback<BaseList<HashMap<String, Any>>>) {
        val map = HashMap<String, Any>()
        // PURCHASE and SELL each have their own functionKey, and any other noticeType, null
        // included, uses the allocate key. sourceSocialCode is the same in all three branches.
        if (view.noticeType == "PURCHASE") {
            map["sourceSocialCode"] = view.companySocialCreditCode
            map["functionKey"] = "robListForDriverAppPurchase"
        } else if (view.noticeType == "SELL") {
            map["sourceSocialCode"] = view.companySocialCreditCode
            map["functionKey"] = "robListForDriverAppWebSell"
        } else {
            map["sourceSocialCode"] = view.companySocialCreditCode
            map["functionKey"] = "robListForDriverAppAllocate"
        }
        val disposable = getMModel().getSuppltInformation(map)
        addSubscribe(disposable, object : BaseObserver<BaseResult<FromData>>() {
            override fun onSuccess(t: BaseResult<FromData>?) {
                if (t?.data == null) {
                    ToastUtil.showLong("数据为空")
                    view.hideLoadingDialog()
                }
                // modelString is a JSON array of Template; only the first template's fields are
                // passed to the view.
                if (!t?.data?.modelString.isNullOrEmpty()) {
                    val gson = Gson()
                    val list: List<Template> = gson.fromJson(
                        t?.data?.modelString,
                        object :
                            TypeToken<List<Template>>() {}.type
                    )
                    view.showSuppltInformationSuccess(list[0].fields)
                }
                // The goods list loads whether or not a form config came back, so the list still
                // appears without one.
                getAllGoods(requestCallback)
            }

            // On error the goods list is not requested, and the callback receives the first
            // message.
            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                requestCallback.onFail(msg[0])
            }
        })
    }

    /**
     * 获取所有货源列表
     */
    override fun getAllGoods(requestCallback: RequestCallback<BaseList<HashMap<String, Any>>>) {
        val map: MutableMap<String, Any> = HashMap()
        // innerTag is always 0 for this query, and clientId is the company's social credit code.
        map["innerTag"] = 0
        map["clientId"] = view.companySocialCreditCode
        val tMap = HashMap<String, Any?>()
        tMap["consignerAddressCode"] = view.conAddSearchCode
        tMap["businessType"] = view.noticeType
        tMap["recipientAddressCode"] = view.recAddSearchCode
        // The page object carries the view's current page and page size, for example current 2 and
        // size 10.
        tMap["page"] = BaseList.Page(view.current, view.size)
        // When filterData is null, all three filter entries are sent as null, which the nullable
        // map allows.
        tMap["materialLabel"] = view.filterData?.get("materialLabel")
        tMap["companyName"] = view.filterData?.get("companyName")
        tMap["carrierName"] = view.filterData?.get("carrierName")
        map["param"] = tMap
        val disposable = getMModel().getAllGoods(map)
        addSubscribe(disposable, object : BaseObserver<BaseResult<BaseList<HashMap<String, Any>>>>() {

            override fun onSuccess(baseResult: BaseResult<BaseList<HashMap<String, Any>>>?) {
                // The data is passed on as it is, so the callback can receive null.
                requestCallback.onSuccess(baseResult?.data)
            }

            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                requestCallback.onFail(msg[0])
            }
        })
    }

    override fun getSignConfig(
        goodsData: GoodsData,
        requestCallback: RequestCallback<CheckPoint>
    ) {
        // The dialog opened here is hidden on an error in this request or in getCheckPoint.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any>()
        map["socialCreditCode"] = view.companySocialCreditCode
        val disposable = getMModel().getSignConfig(map)
        addSubscribe(disposable, object : BaseObserver<BaseResult<SignConfig>>() {
            override fun onSuccess(t: BaseResult<SignConfig>?) {
                val config = t?.data
                // The comparison with true covers a null result, a null config and a null flag;
                // all of these report a null check point.
                if(config?.enableGrabSign == true){
                    getCheckPoint(goodsData,requestCallback)
                }else{
                    requestCallback.onSuccess(null)
                }
            }
            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
    /**
     * Called only from getSignConfig, and only when grab signing is enabled.
     */
    override fun getCheckPoint(
        goodsData: GoodsData,
        requestCallback: RequestCallback<CheckPoint>
    ) {
        val map = HashMap<String, Any?>()
        map["corpSocialCreditCode"] = view.companySocialCreditCode
        // PURCHASE uses the recipient material code with sign type 4. SELL and ALLOCATE use the
        // consigner material code with sign type 5, as the range map and the material check do.
        if (view.noticeType != "PURCHASE") {
            map["code"] = goodsData.consignerMaterialCode
            // signTypes is sent as an int array with a single sign type.
            map["signTypes"] = intArrayOf(5)
        } else {
            map["code"] = goodsData.recipientMaterialCode
            map["signTypes"] = intArrayOf(4)
        }
        val disposable = getMModel().getCheckPoint(map)
        addSubscribe(disposable, object : BaseObserver<BaseResult<CheckPoint>>() {

            override fun onSuccess(t: BaseResult<CheckPoint>?) {
                // The check point, which may be null, goes to the same callback that getSignConfig
                // uses for the "signing off" case.
                requestCallback.onSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
}
