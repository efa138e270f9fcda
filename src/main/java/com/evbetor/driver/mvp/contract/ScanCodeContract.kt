/*
 * Contracts for handling a scanned code. The view supplies the raw scan text and a credit code.
 * The model resolves either a QrCode or a PoundQrCode, and the view then opens goods details,
 * opens the add-pound page or rescans.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.PoundQrCode
import com.evbetor.driver.mvp.model.entity.QrCode

import io.reactivex.Observable

import java.util.HashMap

interface ScanCodeContract {
    interface IScanCodePresenter{
        fun getQrCodeData()
        fun getPoundQrCodeData()
    }

    interface IScanCodeModel{
        fun getQrCodeData(hashMap: Map<String, Any?>):Observable<BaseResult<QrCode>>
        /**
         * Unlike getQrCodeData, this takes the credit code directly and emits PoundQrCode without
         * a BaseResult wrapper.
         */
        fun getPoundQrCodeData(creditCode:String):Observable<PoundQrCode>
    }

    interface IScanCodeView:IView{
        fun getQrData():String?
        fun getCorpSocialCreditCode():String
        fun startGoodsDetailsPage(qrData: QrCode)
        fun startAddPoundPage(data: PoundQrCode?)
        fun reScan()
    }
}
