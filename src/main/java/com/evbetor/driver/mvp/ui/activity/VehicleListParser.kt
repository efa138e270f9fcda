/*
 * Typed parser turning a wrapped server response into a list of vehicles.
 */
package com.evbetor.driver.mvp.ui.activity

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.Vehicle

class VehicleListParser : BaseResponseParser<List<Vehicle>>() {
}
