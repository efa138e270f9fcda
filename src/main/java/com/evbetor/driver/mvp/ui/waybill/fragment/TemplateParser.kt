package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.FromData

/**
 * 解析运单业务要素
 */
class TemplateParser : BaseResponseParser<FromData?>()
