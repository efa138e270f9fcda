/*
 * Serves the supply-square contract with three delegating calls: a BaseList of SupplySquare
 * entries, a Certification record and a supply's detail. Each gets an ApiService from the Api
 * singleton and returns the Observable without caching or mapping.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.SupplySquareContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.SupplySquare
import io.reactivex.Observable
import java.util.HashMap

class  SupplySquareModel : BaseModel(), SupplySquareContract.ISupplySquareModel {
    override fun getSupplySquare(map: Map<String, Any?>): Observable<BaseResult<BaseList<SupplySquare>>> {
        return Api.getInstance().create(ApiService::class.java).getSupplySquare(map)
    }

    /**
     * Named iCertification here, but it calls ApiService.getCertification.
     */
    override fun iCertification(map: Map<String, Any?>): Observable<BaseResult<Certification>> {
        return Api.getInstance().create(ApiService::class.java).getCertification(map)
    }

    /**
     * Identical to SupplyGrabModel.getSupplyDetail, including passing a null businessNo through.
     */
    override fun getSupplyDetail(businessNo: String?): Observable<BaseResult<HashMap<String,Any>>> {
        return Api.getInstance().create(ApiService::class.java).getSupplyDetail(businessNo)
    }


}
