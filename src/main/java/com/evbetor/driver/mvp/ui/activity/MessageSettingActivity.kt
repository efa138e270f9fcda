/*
 * Builds one on/off row per message type and saves each change as it happens.
 * showMessageConfigSuccess keeps the full list of types. showUserConfigSuccess copies the user's
 * stored setting onto each matching type and then adds the rows to ll_root. A toggle records the
 * changed config so getConfig can hand it out while updateConfig runs.
 */
package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.suke.widget.SwitchButton
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.MessageSettingContract.IMessageSettingView
import com.evbetor.driver.mvp.model.MessageSettingModel
import com.evbetor.driver.mvp.model.entity.MessageConfig
import com.evbetor.driver.mvp.presenter.MessageSettingPresenter
import kotlinx.android.synthetic.main.activity_message_setting.*

class MessageSettingActivity : BaseActivity<IMessageSettingView, MessageSettingPresenter>(), IMessageSettingView {

    override fun getLayoutId(): Int {
        return R.layout.activity_message_setting
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        top_bar.setTitle("消息设置")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        mPresenter?.getMessageConfig()
    }

    override fun initClick() {

    }

    override fun createPresenter(): MessageSettingPresenter? {
        return MessageSettingPresenter(MessageSettingModel())
    }

    private var messageConfigList: List<MessageConfig>? = null
    private var userConfigList: List<MessageConfig>? = null
    private var messageConfig: MessageConfig? = null

    override fun showMessageConfigSuccess(list: MutableList<MessageConfig>?) {
        this.messageConfigList = list
    }

    // showMessageConfigSuccess must already have supplied a non-null list, or the loop throws. A
    // type takes configType from every user entry with the same code, so with duplicates the last
    // one wins. An empty or null user list leaves every default unchanged.
    override fun showUserConfigSuccess(list: MutableList<MessageConfig>?) {
        this.userConfigList = list

        for (conf in messageConfigList!!) {
            if (userConfigList != null && userConfigList!!.isNotEmpty()) {
                for (uConf in userConfigList!!) {
                    if (conf.code == uConf.code) {
                        conf.defaultType = uConf.configType
                    }
                }
            }
            createView(conf)
        }
    }

    // Throws until a switch has been toggled, since only the switch listener sets messageConfig.
    override fun getConfig(): MessageConfig {
        return messageConfig!!
    }

    private fun createView(conf: MessageConfig) {
        val item = layoutInflater.inflate(R.layout.item_message_setting, null)
        item.findViewById<TextView>(R.id.tv_name).text = conf.name

        // The switch is on only when defaultType holds text; null or an empty string shows it off.
        item.findViewById<SwitchButton>(R.id.switcher).setChecked(!(conf.defaultType == null || conf.defaultType!!.isEmpty()))
        // The listener is attached after the initial state is set, so filling in the rows sends no
        // updates. Turning a switch on sets defaultType to android, and turning it off clears it.
        item.findViewById<SwitchButton>(R.id.switcher).setOnCheckedChangeListener { view: SwitchButton?, isChecked: Boolean ->
            this.messageConfig = conf
            if (isChecked) {
                conf.defaultType = "android"
            } else {
                conf.defaultType = null
            }
            mPresenter?.updateConfig()
        }
        ll_root.addView(item)
    }

}
