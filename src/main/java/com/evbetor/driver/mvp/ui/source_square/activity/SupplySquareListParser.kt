/*
 * Ties the shared response parser to a list of SupplySquare items for the participated-supplies
 * request.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.SupplySquare

class SupplySquareListParser : BaseResponseParser<BaseList<SupplySquare>>()
