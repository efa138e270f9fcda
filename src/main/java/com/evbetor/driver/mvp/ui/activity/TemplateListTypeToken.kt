/*
 * Captures the nullable List<CarrierTemplate?> type so Gson can deserialize template lists.
 */
package com.evbetor.driver.mvp.ui.activity

import com.google.gson.reflect.TypeToken
import com.evbetor.driver.mvp.model.entity.CarrierTemplate

class TemplateListTypeToken : TypeToken<List<CarrierTemplate?>?>()
