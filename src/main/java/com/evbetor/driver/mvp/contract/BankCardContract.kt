/*
 * Declares the bank-card screen roles: listing cards, recognizing a card from an image, and adding
 * a card. The presenter's identifyBankCard takes a File while the model's takes a url String, so
 * the file has to become a url before the model call. addBankCard takes no argument on the
 * presenter, and the card to add is available from the view's getBankCard.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.BankCard
import io.reactivex.Observable
import java.io.File

interface BankCardContract {
    /**
     * The list and identify callbacks take nullable data, so an implementation must handle a null
     * list or a null card.
     */
    interface IBankCardView : IView {
        /** 显示银行卡列表 */
        fun showBankCardListSuccess(bankCardList: List<BankCard>?)
        /** 显示识别出的银行卡 */
        fun showIdentifyBankCardSuccess(bankCard: BankCard?)
        /** 显示添加银行卡成功 */
        fun showAddBankCardSuccess()
        /** 获取银行卡信息 */
        fun getBankCard(): BankCard
    }

    interface IBankCardPresenter {
        /** 获取银行卡列表 */
        fun getBankCardList()
        /** 识别银行卡 */
        fun identifyBankCard(file: File)
        /** 添加银行卡 */
        fun addBankCard()
    }

    /**
     * The add request returns BaseResult<Any>, so success carries no card data back.
     */
    interface IBankCardModel {
        /** 获取银行卡列表 */
        fun getBankCardList(map: Map<String, Any?>): Observable<BaseResult<List<BankCard>>>
        /** 识别银行卡 */
        fun identifyBankCard(url: String): Observable<BaseResult<BankCard>>
        /** 添加银行卡 */
        fun addBankCard(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}

/** IBankCardView 的属性写法 */
val BankCardContract.IBankCardView.bankCard: BankCard get() = getBankCard()
