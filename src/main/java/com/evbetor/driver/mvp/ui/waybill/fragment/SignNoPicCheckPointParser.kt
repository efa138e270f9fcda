/*
 * Fixes the shared response parser's result type to a nullable CheckPoint.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.CheckPoint

class SignNoPicCheckPointParser : BaseResponseParser<CheckPoint?>()
