/*
 * Supplies the scan-code contract's two lookups by delegating to ApiService through the Api
 * singleton.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.PoundQrCode
import com.evbetor.driver.mvp.contract.ScanCodeContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.QrCode
import io.reactivex.Observable
import java.util.HashMap

class ScanCodeModel : BaseModel(), ScanCodeContract.IScanCodeModel {
    /**
     * Map-based query wrapped in BaseResult; the service method it calls is qrCodeData.
     */
    override fun getQrCodeData(map: Map<String, Any?>): Observable<BaseResult<QrCode>> {
        return Api.getInstance().create(ApiService::class.java).qrCodeData(map)
    }

    /**
     * Unlike the map-based calls, this takes a single creditCode string and emits PoundQrCode
     * directly, with no BaseResult envelope.
     */
    override fun getPoundQrCodeData(creditCode: String): Observable<PoundQrCode> {
        return Api.getInstance().create(ApiService::class.java).poundQrCodeData(creditCode)
    }
}
