package com.evbetor.driver.mvp.model.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class GoodsOwner(
    var logo: String? = null,
    var companyName: String? = null,
    var companySocialCode: String? = null
) :Parcelable
