/*
 * Declares the real-name certification roles. The presenter recognizes the front and back of an ID
 * card from image files, submits the certification, and loads existing certification info. The
 * view shows each result and supplies the IdCard to submit. The extension property at the end
 * reads that IdCard as a property.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.IdCard
import io.reactivex.Observable
import java.io.File

interface RealNameCertificationContract {
    /**
     * Every show callback here takes a nullable IdCard.
     */
    interface IRealNameCertificationView : IView {
        /** 识别正面身份证结果 */
        fun showIdentifyPositiveSuccess(idCard: IdCard?)
        /** 识别反面身份证结果 */
        fun showIdentifyNegativeSuccess(idCard: IdCard?)
        /** 获取身份证数据 */
        fun getIdCardData(): IdCard
        /** 显示提交成功 */
        fun showSubmitSuccess()
        /** 显示认证信息 */
        fun showCertificationInfoSuccess(idCard: IdCard?)
    }

    /**
     * Front and back recognition take a File, while the model accepts only a map, so the image
     * must be represented in that map.
     */
    interface IRealNameCertificationPresenter {
        /** 识别正面身份证 */
        fun identifyPositive(file: File)
        /** 识别反面身份证 */
        fun identifyNegative(file: File)
        /** 提交实名认证 */
        fun submitCertification()
        /** 获取认证信息 */
        fun getCertificationInfo()
    }

    /**
     * One model call serves both sides, so the only way to tell front from back is the map's
     * contents.
     */
    interface IRealNameCertificationModel {
        /** 识别身份证 */
        fun identifyIdCard(map: Map<String, Any?>): Observable<BaseResult<IdCard>>
        /** 提交实名认证 */
        fun submitCertification(map: Map<String, Any?>): Observable<BaseResult<Any>>
        /** 获取认证信息 */
        fun getCertificationInfo(map: Map<String, Any?>): Observable<BaseResult<IdCard>>
    }
}

/** IRealNameCertificationView 的属性写法 */
val RealNameCertificationContract.IRealNameCertificationView.idCardData: IdCard get() = getIdCardData()
