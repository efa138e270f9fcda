/*
 * Shows the driver's personal center: profile fields read from the user stored in UserManager,
 * three certification badges, and the call and SMS notification quotas, plus rows that open other
 * screens. initViewAndData registers with EventBus and asks the presenter for certification and
 * notification data, which come back through showCertificationSuccess and showNotificationSuccess.
 * onResume redraws the profile each time the page returns. Binding WeChat happens in two steps:
 * bindWechat only sends an auth request, and the result arrives later as an EventBus map that
 * onEvent posts to the server. Bind and unbind both update the stored user and then call
 * showUserInfo.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.rxLifeScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.util.GlideRoundedCornersTransform
import com.evbetor.driver.mvp.contract.PersonalCenterContract
import com.evbetor.driver.mvp.model.PersonalCenterModel
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Notification
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.presenter.PersonalCenterPresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 个人中心页
 */
class PersonalCenterActivity : BaseActivity<PersonalCenterContract.IPersonalCenterView, PersonalCenterPresenter>(),
    PersonalCenterContract.IPersonalCenterView {

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_center
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {

        // Registration must happen before a WeChat auth result can arrive, because onEvent only
        // receives posts made while this page is registered; onDestroy undoes it.
        EventBus.getDefault().register(this)

        QMUIStatusBarHelper.translucent(this)

        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("个人中心")

        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }

        findViewById<QMUILinearLayout>(R.id.ll_top).setRadius(
            resources.getDimensionPixelSize(
                R.dimen.dp_10
            )
        )

        // No separator is added, so a version name of 1.2 shows as Version1.2.
        findViewById<TextView>(R.id.tv_version_num).text =
            "Version" + QMUIPackageHelper.getAppVersion(mActivity)

        // Both requests run once, when the page is set up. Later badge changes come only from
        // onActivityResult, because onResume refreshes the profile but not these requests.
        mPresenter?.getCertification()
        mPresenter?.getNotification()
    }

    override fun onResume() {
        super.onResume()

        // Reads only the locally stored user, so changes from PersonalInfoActivity or a bind or
        // unbind show up on return without a network call.
        showUserInfo()

    }

    /**
     * 展示用户信息
     */
    private fun showUserInfo() {

        // A null user_name or a null flag takes the else branch, so the header shows realName and
        // the WeChat row shows the unbound label. When WeChat is bound, both the header and the
        // WeChat row show the WeChat nickname.
        if (UserManager.getInstance().user.user_name?.wechatBind == true) {
            findViewById<TextView>(R.id.tv_name).text =
                UserManager.getInstance().user.user_name?.nickname
            findViewById<TextView>(R.id.tv_wechat_name).text =
                UserManager.getInstance().user.user_name?.nickname
        } else {
            findViewById<TextView>(R.id.tv_name).text =
                UserManager.getInstance().user.user_name?.realName
            findViewById<TextView>(R.id.tv_wechat_name).text = "未绑定"
        }

        // A null imgUrl, as left after unbinding, falls back to the ic_new_driver error image. The
        // custom transform rounds all four corners with radius 38.
        Glide.with(mActivity as FragmentActivity)
            .load(UserManager.getInstance().user.user_name?.imgUrl)
            .apply(
                RequestOptions().optionalTransform(
                    GlideRoundedCornersTransform(
                        38f,
                        GlideRoundedCornersTransform.CornerType.ALL
                    )
                )
            )
            .error(R.mipmap.ic_new_driver)
            .into(findViewById<ImageView>(R.id.iv_img))

        // The username field fills the phone row. With a null user_name this sets null, which
        // TextView shows as empty text.
        findViewById<TextView>(R.id.tv_phone).text =
            UserManager.getInstance().user.user_name?.username

    }

    /**
     * Three rows use startActivityForResult with the companion's request codes, so
     * onActivityResult can mark the matching badge as certified.
     */
    override fun initClick() {

        findViewById<ImageView>(R.id.iv_info_edit).setOnClickListener {
            //个人信息编辑
            startActivity(Intent(mActivity, PersonalInfoActivity::class.java))
        }

        findViewById<ConstraintLayout>(R.id.cl_real_name_certification).setOnClickListener {
            //实名认证
            val intent = Intent(mActivity, RealNameCertificationActivity::class.java)
            // The flag comes from the badge, not from Certification. iv_is_add_1 is GONE once
            // driverAuth was true or ADD_ID_CARD returned OK, and in those cases the child screen
            // receives true.
            intent.putExtra(
                "isCertification",
                findViewById<ImageView>(R.id.iv_is_add_1).visibility == View.GONE
            )
            startActivityForResult(intent, ADD_ID_CARD)
        }

        findViewById<ConstraintLayout>(R.id.cl_my_vehicle).setOnClickListener {
            //我的车辆
            startActivityForResult(Intent(mActivity, VehicleListActivity::class.java), ADD_VEHICLE)
        }

        findViewById<ConstraintLayout>(R.id.cl_my_bank_card).setOnClickListener {
            //我的银行卡
            val intent = Intent(mActivity, AddBankCardActivity::class.java)
            // Works like the real-name row, keyed on iv_is_add_3, which bankCardAuth or an OK
            // result for ADD_BANK_CARD hides.
            intent.putExtra(
                "isCertification",
                findViewById<ImageView>(R.id.iv_is_add_3).visibility == View.GONE
            )
            startActivityForResult(intent, ADD_BANK_CARD)
        }

        findViewById<RelativeLayout>(R.id.rl_call_notification).setOnClickListener {
            val intent: Intent = Intent(mActivity, NotificationActivity::class.java)
            // This value matches the serviceId that showNotificationSuccess tests for the call
            // row.
            intent.putExtra("type", "voiceNotice")
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_sms_notification).setOnClickListener {
            val intent: Intent = Intent(mActivity, NotificationActivity::class.java)
            // This value matches the serviceId used for the SMS row in showNotificationSuccess.
            intent.putExtra("type", "smsNotice")
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_payment_record).setOnClickListener {
            // The domain registered under h5URL is placed directly before the path, so a domain
            // ending in / yields …/driver/ncall/payHistory?token=Bearer <access_token>.
            val url = String.format("%sdriver/ncall/payHistory?token=Bearer %s",
                RetrofitUrlManager.getInstance().fetchDomain("h5URL"),
                UserManager.getInstance().user.access_token);
            val intent:Intent = Intent(mActivity, WebFullActivity::class.java)
            intent.putExtra("title", "支付记录")
            intent.putExtra("url", url)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_change_pwd).setOnClickListener {
            startActivity(Intent(mActivity, ChangePwdActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.rl_online_service).setOnClickListener {
            val user = UserManager.getInstance().user;
            // Fills five %s slots in order: the uid suffix, two fixed info strings, field_value
            // and customSource. customSource joins realName, username and a fixed suffix with
            // underscores. If user_name is null, String.format prints null in each of these slots.
            val url = String.format("https://www.bangwo8.com/osp2016/im/h5/index.php?vendorID=VENDOR_ID&uid=u2_VENDOR_ID_%s&customInfo=%s&customClientInfo=%s&field_key=authAccount&field_value=%s&customSource=%s",
                user.user_name?.username, "示例科技_0",  "示例科技", user.user_name?.username,  user.user_name?.realName + "_" + user.user_name?.username + "_示例科技");
            val intent:Intent = Intent(mActivity, OnlineServiceActivity::class.java)
            intent.putExtra("title", "在线客服")
            intent.putExtra("url", url)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_file_submission).setOnClickListener {
            startActivity(Intent(mActivity, CarrierListActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.rl_bind_wechat).setOnClickListener {

            // A null flag counts as unbound and starts binding.
            if (UserManager.getInstance().user.user_name?.wechatBind == true) {
                unBindWechat()
            } else {
                bindWechat()
            }

        }

        findViewById<RelativeLayout>(R.id.rl_background_process).setOnClickListener {
            val intent = Intent(mActivity, WebFullActivity::class.java)
            // Unlike the payment record row, the base here comes from Url.H5_URL rather than
            // RetrofitUrlManager, and nothing follows the question mark.
            val url = String.format("%sdriver/serviveManual?", Url.H5_URL)
            intent.putExtra("title", "设置后台运行")
            intent.putExtra("url", url)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_about_us).setOnClickListener {
            //关于我们
            startActivity(Intent(mActivity, AboutUsActivity::class.java))
        }

        findViewById<QMUIRoundButton>(R.id.btn_sign_out).setOnClickListener {
            //退出登录
            THDialog(mActivity).setTitle("提示")
                .setMessage("是否退出登录？")
                .setCancel("取消")
                .setSubmit("退出")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        // Confirming only calls the presenter. The stored user is cleared in
                        // goLogin, not here.
                        mPresenter?.delRegistration()
                    }

                    override fun onNoListener() {

                    }
                }).showDialog()
        }
    }

    /**
     * Asks for confirmation before calling the unbind endpoint. Cancelling does nothing.
     */
    private fun unBindWechat() {
        THDialog(mActivity).setTitle("提示")
            .setMessage("要解除与微信账号的绑定吗？")
            .setCancel("取消")
            .setSubmit("解除绑定")
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onYesListenr() {

                    // launch takes four blocks: the request, an error handler, a start block that
                    // shows a non-cancelable loading dialog, and an end block that hides it after
                    // either outcome. The scope belongs to this activity's lifecycle.
                    this@PersonalCenterActivity.rxLifeScope.launch(
                        {

                            // The reply body is not used. If await throws, the error block shows
                            // the message and the local user stays bound.
                            RxBaseHttp.postJson("/v1/app/user/wechat/unBind")
                                .toParser(object : BaseResponseParser<String>() {})
                                .await()

                            ToastUtil.showShort("解绑成功")

                            val user: User = UserManager.getInstance().user

                            // Clears exactly the fields that onEvent filled, so showUserInfo falls
                            // back to realName, the unbound label and the placeholder avatar.
                            user.user_name?.imgUrl = null
                            user.user_name?.wechatBind = false
                            user.user_name?.nickname = null

                            // The changed object is handed back to UserManager, so later reads,
                            // such as the next onResume, see the unbound state.
                            UserManager.getInstance().upDateUser(user)

                            showUserInfo()
                        },
                        {
                            ToastUtil.showShort(it.getMsgDesc())
                        },
                        {
                            //显示loading
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        },
                        {

                            hideLoadingDialog()
                        }
                    )

                }

                override fun onNoListener() {

                }
            }).showDialog()
    }

    /**
     * Only starts WeChat authorization, and no result returns here. The code then arrives as an
     * EventBus map with event wechatLogin, which onEvent handles. The state value is returned with
     * the auth response.
     */
    private fun bindWechat() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "qy_wechat_login"
        val api: IWXAPI = WXAPIFactory.createWXAPI(mActivity, "WECHAT_APP_ID")
        // The app must be registered with the SDK before sendReq is called.
        api.registerApp("WECHAT_APP_ID")
        api.sendReq(req)
    }

    /**
     * Any HashMap posted on the bus reaches this method. Only maps whose event value equals
     * wechatLogin are acted on. MAIN delivery keeps the view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: HashMap<String, Any>) {
        if (data.containsKey("event") && data.get("event") == "wechatLogin") {
            // The value is typed Any? because it comes from the map. A missing key passes null to
            // the form field.
            val code = data.get("code")
            this.rxLifeScope.launch(
                {


                    // Exchanges the auth code at the bind endpoint. The reply map supplies the
                    // avatar and the nickname.
                    val map = RxBaseHttp.postForm("/v1/app/user/wechatBind")
                        .add("code", code)
                        .toParser(object : BaseResponseParser<HashMap<String, Any>>() {})
                        .await()

                    ToastUtil.showShort("绑定成功")

                    val user: User = UserManager.getInstance().user

                    // The response map is untyped. A missing key stores a null reference, not the
                    // text "null".
                    user.user_name?.imgUrl = map.get("imgUrl")?.toString()
                    // Set to true whatever the reply contains, once await has returned without
                    // throwing.
                    user.user_name?.wechatBind = true
                    user.user_name?.nickname = map.get("nickname")?.toString()

                    UserManager.getInstance().upDateUser(user)

                    showUserInfo()

                },
                {
                    ToastUtil.showShort(it.getMsgDesc())
                },
                {
                    //显示loading
                    showLoadingDialog(getStringXml(R.string.loading), false)
                },
                {

                    hideLoadingDialog()
                }
            )
        }
    }



    override fun createPresenter(): PersonalCenterPresenter {
        // Each call builds a fresh model for the presenter.
        return PersonalCenterPresenter(PersonalCenterModel())
    }

    /**
     * A null certification changes nothing and leaves the badges as laid out. Each flag swaps an
     * add icon for a certified icon. driverAuth also hides the info edit icon, so a certified
     * driver has no way to reach PersonalInfoActivity from here.
     */
    override fun showCertificationSuccess(certification: Certification?) {
        certification?.let {
            //是否实名认证
            if (it.driverAuth) {
                findViewById<ImageView>(R.id.iv_info_edit).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_is_add_1).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_is_certified_1).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_info_edit).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_is_add_1).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_is_certified_1).visibility = View.GONE
            }

            if (it.carAuth) {
                findViewById<ImageView>(R.id.iv_is_add_2).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_is_certified_2).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_is_add_2).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_is_certified_2).visibility = View.GONE
            }

            if (it.bankCardAuth) {
                findViewById<ImageView>(R.id.iv_is_add_3).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_is_certified_3).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_is_add_3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_is_certified_3).visibility = View.GONE
            }
        }
    }

    /**
     * Only the serviceIds voiceNotice and smsNotice are handled, and any other entry is skipped. A
     * service missing from the list leaves its row as laid out. Enabled services read 查看 with
     * dp_16 right padding, others read 立即开通 with dp_8. usableNum gets 次 appended, so 5 becomes 5次.
     */
    override fun showNotificationSuccess(notificationList: List<Notification>) {
        for (notification: Notification in notificationList) {
            if (notification.serviceId == "voiceNotice") {
                if (notification.enable) {
                    findViewById<TextView>(R.id.tv_call_open).text =
                        "查看"
                    findViewById<TextView>(R.id.tv_call_open).setPadding(
                        0,
                        0,
                        resources.getDimensionPixelSize(R.dimen.dp_16),
                        resources.getDimensionPixelSize(R.dimen.dp_8)
                    )
                } else {
                    findViewById<TextView>(R.id.tv_call_open).text = "立即开通"
                    findViewById<TextView>(R.id.tv_call_open).setPadding(
                        0,
                        0,
                        resources.getDimensionPixelSize(R.dimen.dp_8),
                        resources.getDimensionPixelSize(R.dimen.dp_8)
                    )
                }
                findViewById<TextView>(R.id.tv_call_num).text = "${notification.usableNum}次"
            } else if (notification.serviceId == "smsNotice") {
                if (notification.enable) {
                    findViewById<TextView>(R.id.tv_sms_open).text =
                        "查看"
                    findViewById<TextView>(R.id.tv_sms_open).setPadding(
                        0,
                        0,
                        resources.getDimensionPixelSize(R.dimen.dp_16),
                        resources.getDimensionPixelSize(R.dimen.dp_8)
                    )
                } else {
                    findViewById<TextView>(R.id.tv_sms_open).text = "立即开通"
                    findViewById<TextView>(R.id.tv_sms_open).setPadding(
                        0,
                        0,
                        resources.getDimensionPixelSize(R.dimen.dp_8),
                        resources.getDimensionPixelSize(R.dimen.dp_8)
                    )
                }
                findViewById<TextView>(R.id.tv_sms_num).text = "${notification.usableNum}次"
            }
        }
    }

    override fun goLogin() {

        // Overwrites the stored user with an empty User before the login screen opens, so nothing
        // from the old session stays in UserManager.
        UserManager.getInstance().upDateUser(User())

        startActivity(Intent(mActivity, LoginActivity::class.java).apply {
            // NEW_TASK starts login in a new task before AppManager finishes the other activities.
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })

        AppManager.getInstance()?.finishApartActivity(LoginActivity::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK has an effect. Badges are set to certified locally, without re-requesting
        // certification. ADD_ID_CARD also hides the edit icon, matching the driverAuth true
        // branch.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                ADD_ID_CARD -> {
                    findViewById<ImageView>(R.id.iv_info_edit).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_is_add_1).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_is_certified_1).visibility = View.VISIBLE
                }
                ADD_VEHICLE -> {
                    findViewById<ImageView>(R.id.iv_is_add_2).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_is_certified_2).visibility = View.VISIBLE
                }

                ADD_BANK_CARD -> {
                    findViewById<ImageView>(R.id.iv_is_add_3).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_is_certified_3).visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onDestroy() {
        // Unregisters before super so no wechatLogin event reaches a page that is being destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * These request codes must stay distinct, because onActivityResult picks the badge by
         * matching against them.
         */
        private const val ADD_ID_CARD = 1001
        private const val ADD_VEHICLE = 1002
        private const val ADD_BANK_CARD = 1003
    }
}
