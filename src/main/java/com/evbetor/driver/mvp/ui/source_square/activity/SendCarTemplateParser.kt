/*
 * Binds BaseResponseParser to a FromData result and adds no members.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.FromData

class SendCarTemplateParser : BaseResponseParser<FromData>()
