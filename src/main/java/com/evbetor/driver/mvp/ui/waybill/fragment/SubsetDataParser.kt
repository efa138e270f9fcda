package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser

/**
 * 解析子集列表
 */
class SubsetDataParser : BaseResponseParser<List<HashMap<String, Any>>?>()
