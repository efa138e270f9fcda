/*
 * A form row that inflates R.layout.form_textview into itself and finds its child views by id. The
 * row has a left star and label, a middle EditText, and an optional right icon and right text.
 * Every setter looks its views up again on each call, so the ids must exist in the inflated
 * layout. Only the two-argument (XML) constructor inflates that layout.
 */
package com.evbetor.driver.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evbetor.driver.R

/**
 * 表单行控件
 */
class FormTextViewLinearLayout : LinearLayout {
    constructor(context: Context?) : super(context)

    /**
     * Passing this as the root attaches the layout's children directly to this row.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.form_textview, this)
    }

    /**
     * 设置控件值
     * leftimgVewboolean 为false时隐藏星号
     * middleTextype 是否可编辑
     *
     */
    fun setLinearLayout(leftimgVewboolean: Boolean?, leftTextView: String?, middleTextView: String?,
                        middleTextype: Boolean?, rightImageView: Int?, rightTextView: String?) {
       // Only an explicit false hides the star. INVISIBLE keeps its space, so the label does not
       // shift. Null or true leave the star as it is, so a hidden star is not shown again by a
       // later call.
       if (leftimgVewboolean==false){
           findViewById<ImageView>(R.id.iv_red_left).visibility=View.INVISIBLE
       }
        findViewById<TextView>(R.id.tv_company_left).text=leftTextView
        findViewById<EditText>(R.id.et_company_middle).setText(middleTextView)
        // Null keeps the EditText's current focusable state. False stops it from taking focus, so
        // the text cannot be edited.
        if (middleTextype!=null){
            findViewById<EditText>(R.id.et_company_middle).isFocusable=middleTextype
        }
        // The icon and the right text are made VISIBLE only when a value is given. Passing null
        // leaves them as the layout or an earlier call set them.
        if (rightImageView!=null){
            findViewById<ImageView>(R.id.iv_address_right).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_address_right).setImageResource(rightImageView)
        }
        if (rightTextView!=null){
            findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_right).text=rightTextView
        }
    }
    /**
     * 设置文字颜色（颜色值）
     */
    fun setTextcolorB2(textcolor:Int){
        // Expects a resolved color value such as 0xFF333333, which is applied to both the label
        // and the input.
        findViewById<TextView>(R.id.tv_company_left).setTextColor(textcolor)
        findViewById<EditText>(R.id.et_company_middle).setTextColor(textcolor)
    }
    /**
     * 设置文字颜色（颜色资源）
     */
    fun setTextcolor22(textcolor:Int){
        // Expects a color resource id and resolves it through resources first. A raw color value
        // passed here would be looked up as an id.
        findViewById<TextView>(R.id.tv_company_left).setTextColor(resources.getColor(textcolor))
        findViewById<EditText>(R.id.et_company_middle).setTextColor(resources.getColor(textcolor))
    }
}
