/*
 * Declares a parser typed to a list of Dic, with all parsing behaviour inherited from
 * BaseResponseParser.
 */
package com.evbetor.driver.mvp.ui.dialog

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.Dic

class DicListResponseParser : BaseResponseParser<List<Dic>>()
