/*
 * Declares a parser typed to LoadVehicleTrajectory, used for the vehicle position request.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.LoadVehicleTrajectory

class TrajectoryResponseParser : BaseResponseParser<LoadVehicleTrajectory>()
