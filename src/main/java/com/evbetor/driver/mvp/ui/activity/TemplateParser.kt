/*
 * Fixes the base response parser's result type to a plain String.
 */
package com.evbetor.driver.mvp.ui.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class TemplateParser : BaseResponseParser<String>()
