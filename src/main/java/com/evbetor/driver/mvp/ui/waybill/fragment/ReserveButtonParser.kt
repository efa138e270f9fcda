/*
 * Fixes the shared response parser's result type to a nullable HashMap<String, Any>.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser

class ReserveButtonParser : BaseResponseParser<HashMap<String, Any>?>()
