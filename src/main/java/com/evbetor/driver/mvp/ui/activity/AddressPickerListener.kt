/*
 * Turns a region chosen in the address picker into display text and writes it back into the form
 * row the activity is editing. The text is stored as both the shown and the submitted value, and
 * then only that row is redrawn.
 */
package com.evbetor.driver.mvp.ui.activity

import android.text.TextUtils

import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.util.PickerUtil

class AddressPickerListener(
    val conProvinceType: Int,
    val activity: CarrierTemplateDetailActivity
) : PickerUtil.AddressPickerLinstener {
    override fun onAddress(
        addre: String?,
        province: JsonBean,
        city: JsonBean.City,
        area: JsonBean.City.Area
    ) {
        val addressFormat: String = when (conProvinceType) {
            conProvinceType -> {
                // If the province name equals the first literal, or the city name equals the
                // second, only the province is shown. An area equal to the second literal gives
                // province and city. Otherwise all three are joined with single spaces, so
                // province A, city B and area C give "A B C".
                if (TextUtils.equals(
                        province.name,
                        "全国"
                    )
                ) {
                    province.name
                } else if (TextUtils.equals(city.name, "全部")) {
                    province.name
                } else if (TextUtils.equals(area.name, "全部")) {
                    province.name + " " + city.name
                } else {
                    province.name + " " + city.name + " " + area.name
                }
            }
            else -> {
                if (TextUtils.equals(
                        province.name,
                        "全国"
                    )
                ) {
                    province.name
                } else if (TextUtils.equals(city.name, "全部")) {
                    province.name
                } else if (TextUtils.equals(area.name, "全部")) {
                    province.name + " " + city.name
                } else {
                    province.name + " " + city.name + " " + area.name
                }
            }
        }
        activity.clickData?.defaultValue = addressFormat
        activity.clickData?.submitValue = addressFormat
        // clickPosition must be set before the picker reports, or the !! throws. A null clickData
        // only skips the two writes above.
        activity.adapter.notifyItemRangeChanged(activity.clickPosition!!, 1)
    }

    override fun onAddress(address: String?, area: JsonBean.City.Area?) {

    }
}
