package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser

/**
 * 解析运单详情
 */
class WaybillDetailsMapParser : BaseResponseParser<HashMap<String, Any>?>()
