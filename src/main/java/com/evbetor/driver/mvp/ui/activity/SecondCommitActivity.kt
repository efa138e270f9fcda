/*
 * Shows a read-only summary of a shipment from the launching intent and keeps the confirm button
 * disabled until a 6-second countdown has ended and the confirm checkbox is ticked. timeDown
 * builds the timer and initViewAndData starts it after filling the rows. When the timer finishes
 * it sets endTime to 0 and replays the tracked checkbox state through changeCommit, which is where
 * the button's enabled state and colours are set. Confirming returns result code 2 and closes the
 * screen, while cancel only closes it.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.driver.R
import com.evbetor.driver.common.widget.FormTextViewLinearLayout
import kotlinx.android.synthetic.main.activity_second_commit.*

/**
 * @Describe:二次确认界面
 */
class SecondCommitActivity : BaseActivity<IView?, IPresenter<IView?>>() {
    // Stays -1 while the countdown runs and becomes 0 in onFinish; changeCommit enables the button
    // only when it is 0.
    private var endTime: Long = -1
    private var timer: CountDownTimer? = null
    // Flipped on every checkbox change rather than copied from it, and handed to changeCommit when
    // the timer ends, so a box ticked during the countdown enables the button at that moment.
    private var isArrowSubmit = false

    private var perloadWeight: String? = null
    private lateinit var goodsDatamap: HashMap<String, Any>
    private var carNo: String? = null
    private var cys: String? = null


    override fun getLayoutId(): Int = R.layout.activity_second_commit

    override fun getBundleExtras(extras: Bundle?) {
        // A missing or differently typed "goodsData" extra makes this cast throw, so callers must
        // always supply a serializable HashMap.
        goodsDatamap = intent.getSerializableExtra("goodsData") as HashMap<String, Any>
        carNo = intent.getStringExtra("carNo")
        cys = intent.getStringExtra("cys")
        perloadWeight = intent.getStringExtra("perloadWeight")
    }

    override fun initViewAndData() {
        top_bar.setTitle("信息确认")
//        声明倒计时
        timeDown()
        ftv_consign_name.setLinearLayout(
                false, "发货方",
                goodsDatamap["consignerCompanyName"].toString(), false, null, null)
        ftv_rec_name.setLinearLayout(
                false,
                "收货方",
                goodsDatamap["recipientCompanyName"].toString(), false, null, null)
        ftv_carrier_name.setLinearLayout(
                false,
                "承运方",
                cys, false, null,
                null)
        ftv_car_no.setLinearLayout(false, "车牌号", carNo, false, null, null)
        ftv_perload.setLinearLayout(false, "预载数", "${perloadWeight}吨", false, null, null)

//        投放方社会信用码为发货方  展示发货方物料信息
        if (goodsDatamap["consignerCorpSocialCreditCode"].toString().equals(goodsDatamap["sourceSocialCode"].toString())) {
            ftv_material_info.setLinearLayout(
                    false,
                    "物料信息",
                    goodsDatamap["consignerMaterialLabel"].toString(), false, null,
                    null)
//            如果是收货方 则 展示收货方物料信息
        } else if (goodsDatamap["recipientCorpSocialCreditCode"].toString().equals(goodsDatamap["sourceSocialCode"].toString())) {
            ftv_material_info.setLinearLayout(
                    false,
                    "物料信息",
                    goodsDatamap["recipientMaterialLabel"].toString(), false, null,
                    null)
        }

//        开始倒计时，结束后才能点击提交按钮
        timer!!.start()
//    设置提交按钮不可点击
        btn_ok.isClickable = false
        // Greys the button at the start so it looks disabled for the whole countdown.
        btn_ok.background = getDrawable(R.drawable.shape_gray)
    }

//    计时器
    private fun timeDown() {
        // Runs 6000 ms with ticks every 1000 ms; onTick shows whole seconds by integer division,
        // e.g. 4999 ms left shows 4.
        timer = object : CountDownTimer(6000, 1000) {
            override fun onTick(l: Long) {
                btn_ok.text = String.format(resources.getString(R.string.submit), (l / 1000).toString())
            }

            override fun onFinish() {
                endTime = 0
                changeCommit(isArrowSubmit)
                btn_ok.text = "确定"
            }
        }
    }

    /***
     * checkbox修改点击状态
     *@param p1 是否勾选确认
     */
    private fun changeCommit(p1: Boolean) {
        // Also syncs the checkbox to p1, which matters when onFinish calls this with the tracked
        // state.
        checkbox_confirm_again.isChecked = p1
        if (p1) {
            // Both conditions must hold: ticked and countdown over (endTime 0); otherwise the
            // grey, unclickable style is applied.
            if (endTime == 0L) {
                btn_ok.isClickable = true
                btn_ok.background = getDrawable(R.drawable.shape_login)
                btn_ok.setTextColor(resources.getColor(android.R.color.black))
            } else {
                btn_ok.isClickable = false
                btn_ok.background = getDrawable(R.drawable.shape_gray)
                btn_ok.setTextColor(resources.getColor(android.R.color.white))
            }
        } else {
            btn_ok.isClickable = false
            btn_ok.background = getDrawable(R.drawable.shape_gray)
            btn_ok.setTextColor(resources.getColor(android.R.color.white))
        }
    }

    override fun initClick() {
        checkbox_confirm_again.setOnCheckedChangeListener { p0, p1 ->
            isArrowSubmit = !isArrowSubmit
            changeCommit(p1);
        }
        tv_cancel.setOnClickListener{
            finish()}
        btn_ok.setOnClickListener {
            onIntent()
        }
        // setOnClickListener makes the button clickable; the countdown and the checkbox enable it.
        btn_ok.isClickable = false
    }

    //    传递数据，关闭界面
    private fun onIntent() {
        val intent = Intent()
        intent.putExtra("data", "1")
//        设置返回码
        setResult(2, intent)
        finish()
    }

    override fun createPresenter(): IPresenter<IView?>? = null

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the screen is
        // destroyed.
        timer?.cancel()
        btn_ok.text = ""
        super.onDestroy()
    }

}
