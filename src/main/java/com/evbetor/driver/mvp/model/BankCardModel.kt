/*
 * Backs the bank card presenter with three server calls: recognising a card from a URL string,
 * adding a card, and listing cards. Each method creates an ApiService through the shared Api
 * instance and returns its Observable untouched, leaving threading and errors to the subscriber.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.BankCardContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BankCard

import io.reactivex.Observable

import java.util.HashMap

class BankCardModel : BaseModel(), BankCardContract.IBankCardModel {
    /**
     * The URL string is passed through without checks, so an empty or malformed value reaches
     * ApiService as is.
     */
    override fun identifyBankCard(url: String): Observable<BaseResult<BankCard>> {
        return Api.getInstance().create(ApiService::class.java).identifyBankCard(url)
    }

    override fun addBankCard(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).addBankCard(map)
    }

    override fun getBankCardList(map: Map<String, Any?>): Observable<BaseResult<List<BankCard>>> {
        return Api.getInstance().create(ApiService::class.java).getBankCardList(map)
    }


}
