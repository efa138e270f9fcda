/*
 * Binds a single-line text-input row of a template form (view type 2002) to a Fields node. It sets
 * the required marker, the title and hint, and whether the box can take focus, then fills the box
 * from defaultValue. Every keystroke is written straight back into the node's defaultValue and
 * submitValue, so the node itself holds the row's current answer. Rows are recycled, so each bind
 * first detaches the TextWatcher that the previous bind stored in the view tag, and only then sets
 * the text and attaches a new watcher.
 */
package com.evbetor.driver.mvp.ui.provider

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.baselib.util.SoftKeyboardUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.widget.ClearEditText
import com.evbetor.driver.mvp.model.entity.Fields

/**
 * 可编辑文本输入框
 */
class TemplateEdittextProvider : BaseNodeProvider() {
    /**
     * Key the node adapter uses to route items to this provider; the other providers shown use
     * 2000, 2003, 2004 and 2005.
     */
    override val itemViewType: Int
        get() = 2002
    override val layoutId: Int
        get() = R.layout.item_template_edittext

    /**
     * Expects item to be a Fields; any other node type throws ClassCastException at the cast
     * below.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val itemView: View = helper.itemView
        val fields = item as Fields
        val rules = fields.rules
        // The marker shows only when rules contain "required"; null or empty rules fall to
        // INVISIBLE, which still reserves the marker's space in the layout.
        if (rules != null && rules.isNotEmpty()) {
            if (rules.contains("required")) {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_required).visibility = View.INVISIBLE
        }
        //carNo 不可输入
        if (TextUtils.equals(fields.fieldName, "carNo")) {
            itemView.findViewById<ClearEditText>(R.id.et_content).isFocusable = false
        } else {
            // Both focus flags are set back explicitly because a recycled view may still carry the
            // non-focusable state from a carNo row.
            itemView.findViewById<ClearEditText>(R.id.et_content).isFocusable = true
            itemView.findViewById<ClearEditText>(R.id.et_content).isFocusableInTouchMode = true
        }

        //金额、件数 标题中包含逗号
        if (fields.fieldName == "grabNum" || fields.fieldName == "biddingAmount") {
            // The title keeps only the text before the first comma, while the hint drops every
            // comma; e.g. a fieldCustomTitle of "Amount,(yuan)" gives the title "Amount" and the
            // hint "请输入Amount(yuan)". A null title throws here because of !!.
            itemView.findViewById<TextView>(R.id.tv_title).text =
                fields.fieldCustomTitle!!.split(",")[0]
            itemView.findViewById<ClearEditText>(R.id.et_content)
                .setHint("请输入" + fields.fieldCustomTitle!!.replace(",", ""))
        } else {
            //非金额
            itemView.findViewById<TextView>(R.id.tv_title).text = fields.fieldCustomTitle
            itemView.findViewById<ClearEditText>(R.id.et_content)
                .setHint("请输入" + fields.fieldCustomTitle)
        }

        //adapter复用时，用tag把之前的监听器解绑掉
        if (itemView.findViewById<ClearEditText>(R.id.et_content).tag != null && itemView.findViewById<ClearEditText>(
                R.id.et_content
            ).tag is TextWatcher
        ) {
            itemView.findViewById<ClearEditText>(R.id.et_content).removeTextChangedListener(
                itemView.findViewById<ClearEditText>(R.id.et_content).tag as TextWatcher
            )
        }

        // Enter hides the soft keyboard and consumes the event; any other action, including one
        // delivered with a null KeyEvent, returns false so default handling runs. itemView.context
        // is cast to Activity, so the row must be inflated with an Activity context.
        itemView.findViewById<ClearEditText>(R.id.et_content)
            .setOnEditorActionListener { tv, actionId, event ->
                if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    SoftKeyboardUtil.hideSoftInput(
                        itemView.findViewById<ClearEditText>(R.id.et_content),
                        itemView.context as Activity
                    )
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        //先赋值，再加TextWatcher监听器，不然会默认调用一次监听器
        itemView.findViewById<ClearEditText>(R.id.et_content).setText(fields.defaultValue)
        //输入内容直接写回 item 的 defaultValue 和 submitValue
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Writes the whole current text on every change, so both values always match the box;
            // the next rebind restores the text from defaultValue.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                (item as Fields).apply {
                    defaultValue = s.toString()
                    submitValue = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }
        itemView.findViewById<ClearEditText>(R.id.et_content)
            .addTextChangedListener(textWatcher)
        // Keeping the watcher in the tag lets the next bind of this recycled view remove it;
        // without that, old watchers would keep writing into the Fields of a row that scrolled
        // away.
        itemView.findViewById<ClearEditText>(R.id.et_content).tag = textWatcher
    }

}
