/*
 * Declares a String-typed response parser for the bank card save request.
 */
package com.evbetor.driver.mvp.ui.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class BankCardSaveParser : BaseResponseParser<String>()
