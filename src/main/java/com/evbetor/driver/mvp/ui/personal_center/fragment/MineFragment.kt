/*
 * Shows the driver's personal center: a profile header read from the stored user in UserManager,
 * certification badges and notification quotas filled in by presenter callbacks, and rows that
 * open other screens. WeChat binding takes two steps: bindWechat only sends an auth request
 * through the WeChat SDK, and the reply comes back later as an EventBus HashMap that onEvent posts
 * to the server. Binding and unbinding both edit the stored user's WeChat fields, save them with
 * upDateUser and then call showUserInfo to redraw. EventBus registration in initViewAndData is
 * paired with unregistration in onDestroyView. The companion request codes route activity results
 * back to the matching badge.
 */
package com.evbetor.driver.mvp.ui.personal_center.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evbetor.baselib.base.BaseFragment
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
import com.evbetor.driver.mvp.ui.activity.AboutUsActivity
import com.evbetor.driver.mvp.ui.activity.AddBankCardActivity
import com.evbetor.driver.mvp.ui.activity.CarrierListActivity
import com.evbetor.driver.mvp.ui.activity.ChangePwdActivity
import com.evbetor.driver.mvp.ui.activity.LoginActivity
import com.evbetor.driver.mvp.ui.activity.NotificationActivity
import com.evbetor.driver.mvp.ui.activity.OnlineServiceActivity
import com.evbetor.driver.mvp.ui.activity.PersonalInfoActivity
import com.evbetor.driver.mvp.ui.activity.RealNameCertificationActivity
import com.evbetor.driver.mvp.ui.activity.VehicleListActivity
import com.evbetor.driver.mvp.ui.activity.WebFullActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.fragment_mine.*
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import java.util.HashMap

/**
 * Acts as both the view half of the personal-center contract and the host of its presenter, which
 * createPresenter builds.
 */
class MineFragment : BaseFragment<PersonalCenterContract.IPersonalCenterView, PersonalCenterPresenter>(), PersonalCenterContract.IPersonalCenterView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine;
    }

    /**
     * Registering here lets onEvent receive the WeChat reply. It must stay paired with the
     * unregister in onDestroyView, because EventBus throws if the same subscriber is registered
     * twice when the view is rebuilt.
     */
    override fun initViewAndData() {
        EventBus.getDefault().register(this)
        top_bar.setTitle("个人中心")
        ll_top.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        tv_version_num.text = "Version" + QMUIPackageHelper.getAppVersion(mActivity)

        // Both requests run once per view creation, and their results arrive in
        // showCertificationSuccess and showNotificationSuccess. With no presenter attached, the
        // safe calls do nothing and the badges keep their layout defaults.
        mPresenter?.getCertification()
        mPresenter?.getNotification()
    }

    /**
     * Re-reading the stored user on every resume makes edits saved by other screens, such as
     * PersonalInfoActivity, show on return.
     */
    override fun onResume() {
        super.onResume()
        showUserInfo()
    }

    /**
     * The wechatBind flag picks the name source: when true, the WeChat nickname fills both rows;
     * otherwise the real name goes to the header and the WeChat row reads "未绑定". If user_name is
     * null, every text is set to null and shows empty.
     */
    fun showUserInfo() {
        if (UserManager.instance.user.user_name?.wechatBind == true) {
            tv_name.text = UserManager.instance.user.user_name?.nickname
            tv_wechat_name.text = UserManager.instance.user.user_name?.nickname
        } else {
            tv_name.text = UserManager.instance.user.user_name?.realName
            tv_wechat_name.text = "未绑定"
        }
        // A null or failing imgUrl makes Glide show R.mipmap.ic_new_driver. After unbinding clears
        // imgUrl, this default avatar appears.
        Glide.with(mActivity)
                .load(UserManager.instance.user.user_name?.imgUrl)
                .apply(
                        RequestOptions()
                                .optionalTransform(
                                        GlideRoundedCornersTransform(38F, GlideRoundedCornersTransform.CornerType.ALL)
                                )
                )
                .error(R.mipmap.ic_new_driver)
                .into(iv_img)
        tv_phone.text = UserManager.instance.user.user_name?.username
    }

    override fun initClick() {
        iv_info_edit.setOnClickListener {
            startActivity(Intent(mActivity, PersonalInfoActivity::class.java))
        }
        cl_real_name_certification.setOnClickListener {
            val intent = Intent(mActivity, RealNameCertificationActivity::class.java)
            // The flag comes from badge state: a hidden "add" icon means certified, so after
            // driverAuth is true the extra is true. Before the presenter replies, it reflects the
            // layout's default visibility.
            intent.putExtra("isCertification", iv_is_add_1.visibility == View.GONE)
            startActivityForResult(intent, ADD_ID_CARD)
        }
        cl_my_vehicle.setOnClickListener {
            // Unlike the other two certification rows, the vehicle screen gets no isCertification
            // flag. Its result still flips the second badge in onActivityResult.
            startActivityForResult(Intent(mActivity, VehicleListActivity::class.java), ADD_VEHICLE)
        }
        cl_my_bank_card.setOnClickListener {
            val intent = Intent(mActivity, AddBankCardActivity::class.java)
            intent.putExtra("isCertification", iv_is_add_3.visibility == View.GONE)
            startActivityForResult(intent, ADD_BANK_CARD)
        }
        rl_call_notification.setOnClickListener {
            val intent = Intent(mActivity, NotificationActivity::class.java)
            // The "type" values match the serviceId strings that showNotificationSuccess checks.
            intent.putExtra("type", "voiceNotice")
            startActivity(intent)
        }
        rl_sms_notification.setOnClickListener {
            val intent = Intent(mActivity, NotificationActivity::class.java)
            intent.putExtra("type", "smsNotice")
            startActivity(intent)
        }
        rl_payment_record.setOnClickListener {
            val url = String.format(
                    "%sdriver/ncall/payHistory?token=Bearer %s",
                    RetrofitUrlManager.getInstance().fetchDomain("h5URL"),
                    UserManager.instance.user.access_token)
            val intent = Intent(mActivity, WebFullActivity::class.java)
            intent.putExtra("title", "支付记录")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        rl_change_pwd.setOnClickListener {
            startActivity(Intent(mActivity, ChangePwdActivity::class.java))
        }
        rl_online_service.setOnClickListener {
            val user = UserManager.instance.user
            // The username fills two slots, uid and field_value. customSource joins real name,
            // username and a fixed suffix with underscores; a null field is printed as the text
            // "null" by both String.format and string concatenation.
            val url = String.format("https://www.bangwo8.com/osp2016/im/h5/index.php?vendorID=YOUR_VENDOR_ID&uid=u2_YOUR_VENDOR_ID_%s&customInfo=%s&customClientInfo=%s&field_key=authAccount&field_value=%s&customSource=%s",
                    user.user_name?.username,
                    "示例物流_0",
                    "示例物流",
                    user.user_name?.username,
                    user.user_name?.realName + "_" + user.user_name?.username + "_示例物流"
            )
            val intent = Intent(mActivity, OnlineServiceActivity::class.java)
            intent.putExtra("title", "在线客服")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        rl_file_submission.setOnClickListener {
            startActivity(Intent(mActivity, CarrierListActivity::class.java))
        }
        rl_bind_wechat.setOnClickListener {
            // Tapping the same row binds or unbinds, chosen by the stored flag at the moment of
            // the click.
            if (UserManager.instance.user.user_name?.wechatBind == true) {
                unBindWechat()
            } else {
                bindWechat()
            }
        }
        rl_log_out.setOnClickListener {
            THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("1.您将无法登录、使用本星途司机端账号（包括但不限于移动客户端、微信公众号、微信小程序等），也无法通过忘记密码操作来找回\n" +
                            "2.本星途司机端账户的所有信息，包括但不限于个人资料、实名认证、车辆信息、支付记录、运单信息、以及购买的电话次数、短信次数等记录都将无法找回\n" +
                            "3.您还未运输完的运单将视为您自行放弃，将无法继续使用。且您理解并同意，星途物流无法协助您恢复前述服务。")
                    .setCancel("取消")
                    .setSubmit("确定注销")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        // Confirming only opens the accountDel H5 page in WebTitleActivity;
                        // nothing is removed or cleared in this fragment. Cancelling does nothing.
                        override fun onYesListenr() {
                            val intent = Intent(mActivity, WebTitleActivity::class.java)
                            val accountDel = String.format(
                                    "%sdriver/accountDel?", Url.H5_URL)
                            intent.putExtra("title", "账户注销")
                            intent.putExtra("url", accountDel)
                            startActivity(intent)
                        }

                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
        }
        rl_background_process.setOnClickListener {
            val intent = Intent(mActivity, WebFullActivity::class.java)
            val url = String.format("%sdriver/serviveManual?", Url.H5_URL)
            intent.putExtra("title", "设置后台运行")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        rl_about_us.setOnClickListener { startActivity(Intent(mActivity, AboutUsActivity::class.java)) }
        // Nothing is cleared here on confirm; goLogin is the callback that resets the stored user
        // and moves to login.
        btn_sign_out.setOnClickListener {
            THDialog(mActivity)
                    .setTitle("提示").setMessage("是否退出登录？")
                    .setCancel("取消").setSubmit("退出")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            mPresenter?.delRegistration()
                        }

                        override fun onNoListener() {
                        }
                    }).showDialog()
        }
    }

    private fun unBindWechat() {
        THDialog(mActivity)
                .setTitle("提示")
                .setMessage("要解除与微信账号的绑定吗？")
                .setCancel("取消")
                .setSubmit("解除绑定")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        // The four lambdas are body, error, start and finally. Start shows a
                        // non-cancelable loading dialog, and finally hides it on both success and
                        // failure. If await throws, the rest of the body is skipped and the error
                        // is toasted via getMsgDesc, so local fields change only after the server
                        // accepts the unbind. The scope is tied to the lifecycle and ends with it.
                        rxLifeScope.launch(
                                {
                                    RxBaseHttp.postJson("/v1/app/user/wechat/unBind")
                                            .toParser(object : BaseResponseParser<String>() {})
                                            .await()
                                    ToastUtil.showShort("解绑成功")

                                    // Clearing imgUrl together with nickname sends the header back
                                    // to the default avatar, and showUserInfo then falls back to
                                    // the real name.
                                    val user = UserManager.instance.user
                                    user.user_name?.imgUrl = null
                                    user.user_name?.wechatBind = false
                                    user.user_name?.nickname = null

                                    UserManager.instance.upDateUser(user)

                                    showUserInfo()
                                },
                                { ToastUtil.showShort(it.getMsgDesc()) },
                                { showLoadingDialog(getStringXml(R.string.loading), false) },
                                { hideLoadingDialog() }
                        )
                    }

                    override fun onNoListener() {
                    }
                })
                .showDialog()
    }

    /**
     * Nothing comes back from this call directly. The WeChat app's reply is delivered outside this
     * fragment and reaches onEvent as an EventBus map with event "wechatLogin".
     */
    private fun bindWechat() {
        /*微信登录*/
        val req = SendAuth.Req()
        // snsapi_userinfo asks for access to the user's profile. The state string is echoed back
        // unchanged in the auth response.
        req.scope = "snsapi_userinfo"
        req.state = "qy_wechat_login"
        /*通过WXAPIFactory工厂，获取IWXAPI的实例*/
        val api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID")
        // The app has to be registered with the SDK before sendReq. A new API instance is created
        // on each tap.
        api.registerApp("YOUR_WECHAT_APP_ID")
        api.sendReq(req)
    }

    /**
     * MAIN thread mode delivers the event on the main thread, where the view updates below must
     * run. Any posted HashMap<String, Any> reaches this method, but only one whose "event" value
     * equals "wechatLogin" goes on; all others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: HashMap<String, Any>) {
        val event = "event"
        if (data.containsKey(event) && data[event] == "wechatLogin") {
            // The code is read without a check, so a map missing "code" still triggers the
            // request.
            val code = data["code"]
            // Follows the same launch pattern as the unbind call: the loading dialog wraps the
            // request, and the user fields are written only after await returns.
            rxLifeScope.launch({
                val map = RxBaseHttp.postForm("/v1/app/user/wechatBind")
                    .add("code", code)
                    .toParser(object : BaseResponseParser<HashMap<String, Any>>() {})
                    .await()

                ToastUtil.showShort("绑定成功")

                val user = UserManager.instance.user
                // A missing key stores a null reference, not the text "null".
                user.user_name?.imgUrl = map["imgUrl"]?.toString()
                // The flag is set to true whatever the response map holds; only the avatar and
                // nickname depend on its keys.
                user.user_name?.wechatBind = true
                user.user_name?.nickname = map["nickname"]?.toString()

                UserManager.instance.upDateUser(user)

                showUserInfo()
            },
                    { ToastUtil.showShort(it.getMsgDesc()) },
                    { showLoadingDialog(getStringXml(R.string.loading), false) },
                    { hideLoadingDialog() }
            )
        }
    }

    override fun createPresenter(): PersonalCenterPresenter {
        return PersonalCenterPresenter(PersonalCenterModel())
    }

    /**
     * A null certification leaves every badge as it was. Each of the three flags toggles an
     * add/certified icon pair. driverAuth also hides iv_info_edit, so, for example, a certified
     * driver loses the header's edit entry.
     */
    override fun showCertificationSuccess(certification: Certification?) {
        if (certification != null) {
            if (certification.driverAuth) {
                iv_info_edit.visibility = View.GONE
                iv_is_add_1.visibility = View.GONE
                iv_is_certified_1.visibility = View.VISIBLE
            } else {
                iv_info_edit.visibility = View.VISIBLE
                iv_is_add_1.visibility = View.VISIBLE
                iv_is_certified_1.visibility = View.GONE
            }
            if (certification.carAuth) {
                iv_is_add_2.visibility = View.GONE
                iv_is_certified_2.visibility = View.VISIBLE
            } else {
                iv_is_add_2.visibility = View.VISIBLE
                iv_is_certified_2.visibility = View.GONE
            }
            if (certification.bankCardAuth) {
                iv_is_add_3.visibility = View.GONE
                iv_is_certified_3.visibility = View.VISIBLE
            } else {
                iv_is_add_3.visibility = View.VISIBLE
                iv_is_certified_3.visibility = View.GONE
            }
        }
    }

    /**
     * Only the "voiceNotice" and "smsNotice" ids are handled; others are skipped, and for a
     * repeated id the last entry wins. Enabled shows "查看" with 16dp right padding, disabled shows
     * "立即开通" with 8dp. A usableNum of 5 shows "5次".
     */
    override fun showNotificationSuccess(notificationList: List<Notification>) {
        notificationList.forEach {
            if (it.serviceId == "voiceNotice") {
                if (it.enable) {
                    tv_call_open.text = "查看"
                    tv_call_open.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.dp_16), resources.getDimensionPixelSize(R.dimen.dp_8))
                } else {
                    tv_call_open.text = "立即开通"
                    tv_call_open.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.dp_8), resources.getDimensionPixelSize(R.dimen.dp_8))
                }
                tv_call_num.text = it.usableNum.toString() + "次"
            } else if (it.serviceId == "smsNotice") {
                if (it.enable) {
                    tv_sms_open.text = "查看"
                    tv_sms_open.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.dp_16), resources.getDimensionPixelSize(R.dimen.dp_8))
                } else {
                    tv_sms_open.text = "立即开通"
                    tv_sms_open.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.dp_8), resources.getDimensionPixelSize(R.dimen.dp_8))
                }
                tv_sms_num.text = it.usableNum.toString() + "次"
            }
        }
    }

    override fun goLogin() {
        // The stored user is replaced with an empty User before LoginActivity starts, so screens
        // that read UserManager later see no session.
        UserManager.instance.upDateUser(User())

        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        // This runs after LoginActivity is started and passes its class to AppManager.
        AppManager.instance?.finishApartActivity(LoginActivity::class.java)
    }

    /**
     * Only RESULT_OK counts. It sets the badge to certified at once, mirroring the true branches
     * of showCertificationSuccess without asking the server again; unknown request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ADD_ID_CARD -> {
                    iv_info_edit.visibility = View.GONE
                    iv_is_add_1.visibility = View.GONE
                    iv_is_certified_1.visibility = View.VISIBLE
                }
                ADD_VEHICLE -> {
                    iv_is_add_2.visibility = View.GONE
                    iv_is_certified_2.visibility = View.VISIBLE
                }
                ADD_BANK_CARD -> {
                    iv_is_add_3.visibility = View.GONE
                    iv_is_certified_3.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onDestroyView() {
        // Unregistration happens in onDestroyView, not onDestroy, so it matches registration in
        // the per-view initViewAndData.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The three codes must stay distinct, because onActivityResult picks which badge to flip by
     * requestCode alone.
     */
    companion object {
        private const val ADD_ID_CARD = 1001
        private const val ADD_VEHICLE = 1002
        private const val ADD_BANK_CARD = 1003
    }
}
