/*
 * Receives the address picked for AddVehicleActivity. Only the two-argument callback acts: it
 * stores the address as the driving licence location in vehicleData and shows it in tv_location.
 * The four-argument callback does nothing.
 */
package com.evbetor.driver.mvp.ui.activity

import android.widget.TextView

import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.driver.R

class AddVehicleAddressPickerListener(private var activity: AddVehicleActivity) : PickerUtil.AddressPickerLinstener {
    override fun onAddress(
            address: String?,
            province: JsonBean,
            city: JsonBean.City,
            area: JsonBean.City.Area
    ) {

    }

    override fun onAddress(address: String?, area: JsonBean.City.Area?) {
        activity.vehicleData.drivingLicense.location = address
        activity.findViewById<TextView>(R.id.tv_location).text = address
    }

}
