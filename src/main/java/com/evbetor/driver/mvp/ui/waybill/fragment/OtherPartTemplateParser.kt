/*
 * Fixes the shared response parser's result type to a nullable FromData.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.FromData

class OtherPartTemplateParser : BaseResponseParser<FromData?>()
