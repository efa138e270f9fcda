/*
 * Shows the details of one goods supply and lets the driver start a waybill from it. Four
 * identifiers come from the launching intent, are exposed again through the view getters, and are
 * passed unchanged to CreateWayBillsActivity. Loading starts in initViewAndData.
 * showWaybillDetailView then keeps the returned map and builds the list adapter over it.
 * getTemplateInformation later merges carrier data into that same map, copies its values into each
 * template field's default and appends the templates to the adapter.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.GoodsDetailsContract.IGoodsDetailsView
import com.evbetor.driver.mvp.model.GoodsDetailsModel
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.presenter.GoodsDetailsPresenter
import com.evbetor.driver.mvp.ui.adapter.FromAdapter
import kotlinx.android.synthetic.main.activity_goods_details.*

class GoodsDetailsActivity : BaseActivity<IGoodsDetailsView, GoodsDetailsPresenter>(),
    IGoodsDetailsView {

    private lateinit var goodetailsadapter: FromAdapter
    // Set only by showWaybillDetailView. getTemplateInformation reads and extends it, so
    // showWaybillDetailView must run first or the lateinit access throws.
    private lateinit var goodsDatamap: java.util.HashMap<String, Any>
    private var goodSupplyNo: String? = null
    private var companySocialCreditCode: String? = null
    private var noticeType: String? = null
    private var innerTag: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_details
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Values are read from the activity intent, not from the extras parameter. Any missing key
        // leaves its field null.
        companySocialCreditCode = intent.getStringExtra("companySocialCreditCode")
        noticeType = intent.getStringExtra("noticeType")
        goodSupplyNo = intent.getStringExtra("goodSupplyNo")
        innerTag = intent.getStringExtra("innerTag")
    }

    override fun initViewAndData() {
        top_bar.setTitle("货源详情")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        // Rows created without their own layout params stretch to the list's full width and wrap
        // their height.
        val manager: LinearLayoutManager = object : LinearLayoutManager(mActivity) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
        rv_goods.setHasFixedSize(true)
        // Nested scrolling is off, and up to 200 off-screen rows stay cached, so scrolling back
        // reuses them without binding them again.
        rv_goods.isNestedScrollingEnabled = false
        rv_goods.setItemViewCacheSize(200)
        rv_goods.setRecycledViewPool(RecyclerView.RecycledViewPool())
        manager.orientation = LinearLayoutManager.VERTICAL
        rv_goods.layoutManager = manager
        rv_goods.itemAnimator = DefaultItemAnimator()
        rv_goods.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity).color(ContextCompat.getColor(mActivity,R.color.color_F4F5F7)).size(resources.getDimensionPixelSize(R.dimen.dp_15)).build())
        // Nothing appears in rv_goods until showWaybillDetailView installs an adapter.
        mPresenter?.getAllGoodsMap()
    }

    override fun initClick() {
        tv_create_waybill.setOnClickListener {
            // Passes on the same four extras, under the same keys that getBundleExtras read, null
            // ones included.
            val intent = Intent(mActivity, CreateWayBillsActivity::class.java)
            intent.putExtra("noticeType", noticeType)
            intent.putExtra("goodSupplyNo", goodSupplyNo)
            intent.putExtra("companySocialCreditCode", companySocialCreditCode)
            intent.putExtra("innerTag", innerTag)
            startActivity(intent)
        }
    }

    override fun createPresenter(): GoodsDetailsPresenter? {
        return GoodsDetailsPresenter(GoodsDetailsModel())
    }


    //所有数据 （货物 来源）接口查询到数据全部展示到页面
    override fun showWaybillDetailView(data: HashMap<String, Any>) {
        goodsDatamap = data
        // The adapter is built over the received map itself, and getTemplateInformation later adds
        // entries to that map.
        goodetailsadapter= FromAdapter(data)
        val rvGoods = findViewById<RecyclerView>(R.id.rv_goods)
        rvGoods.adapter = goodetailsadapter
    }

    //将货源数据填入模板字段的默认值
    override fun getTemplateInformation(list: MutableList<Template>) {
        val content = Gson()
        val type=object : TypeToken<List<HashMap<String,Any>>>() {}.type
        // carrierJsonInfo must hold a JSON array of objects. Each object's entries are merged into
        // goodsDatamap and overwrite keys already there, and a later object wins over an earlier
        // one on a shared key.
        val carrierJsonInfoList = content.fromJson(goodsDatamap["carrierJsonInfo"].toString(),type) as List<Map<String,Any>>
        for (item in carrierJsonInfoList) {
            goodsDatamap.putAll(item)
        }
        // The flag is written into the same map the adapter was built with, before the templates
        // reach the adapter.
        goodsDatamap["prohibitInput"] = 1

        for (i in list) {
            val fields = i.fields
            if (fields != null && fields.isNotEmpty()) {
                for (j in fields) {
                    // For a static select, the option whose label equals the template's own
                    // default is looked up first, because the next step replaces defaultValue with
                    // goods data. That option's value becomes submitValue. If several labels
                    // match, the last one wins, and a staticSelect field without a dic list
                    // throws.
                    if (j.fieldType == "staticSelect") {
                        for (value in j.dic!!) {
                            if (value.label == j.defaultValue) {
                                j.submitValue = value.value.toString()
                            }
                        }
                    }
                    // A key that is missing from the map becomes an empty string.
                    j.defaultValue = goodsDatamap[j.fieldName]?.toString() ?: ""

                    // 数值字段去掉多余的 0 和 .
                    if (goodsDatamap[j.fieldName].toString().indexOf(".") > 0) {
                        // The check runs on the raw map value, so a missing key, whose text is
                        // null, is never trimmed.
                        j.defaultValue = subZeroAndDot(j.defaultValue.toString())
                    }


                }
            }
        }
        //key 与字段一致的值渲染到 View
        goodetailsadapter.addDataList(list)
    }

    // Strips trailing zeros and then a trailing dot, but only when a dot appears after the first
    // character. For example, 12.500 gives 12.5 and 8.0 gives 8, while 100 and .50 come back
    // unchanged.
    private fun subZeroAndDot(s: String):String {
        var s1 = s
        if (s1.indexOf(".") > 0) {
            // Although the quantifier is lazy, the leftmost match anchored at the end starts at
            // the first trailing zero, so all trailing zeros go in one pass.
            s1 = s1.replace(Regex("0+?$"), "")//去掉多余的0
            s1 = s1.replace(Regex("[.]$"), "")//如最后一位是.则去掉
        }
        return s1
    }


    // A missing extra comes back as the text null, because toString on a null String gives that.
    // getInnerTag instead returns null itself.
    override fun getCompanySocialCreditCode(): String {
       return companySocialCreditCode.toString()
    }

    override fun getGoodSupplyNo(): String {
        return goodSupplyNo.toString()
    }

    override fun getNoticeType(): String {
        return noticeType.toString()
    }

    override fun getInnerTag(): String? {
        return innerTag
    }

}
