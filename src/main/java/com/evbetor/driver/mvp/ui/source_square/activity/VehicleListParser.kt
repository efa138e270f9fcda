/*
 * Binds BaseResponseParser to a list of Vehicle entities, with no added logic.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.Vehicle

class VehicleListParser : BaseResponseParser<List<Vehicle>>()
