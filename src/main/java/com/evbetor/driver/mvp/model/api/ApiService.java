/*
 * Retrofit interface for the backend calls the driver app makes. Each returns an RxJava Observable
 * that emits the decoded reply once, or errors on a non-2xx status. The Domain-Name header
 * constants choose the host per call. A leading slash makes each path resolve from that host's
 * root. Most calls send a Map as the JSON body; replies come wrapped in BaseResult or
 * BaseV1Result, or as raw HashMaps.
 */
package com.evbetor.driver.mvp.model.api;

import com.evbetor.baselib.bean.BaseResult;
import com.evbetor.baselib.bean.BaseV1Result;
import com.evbetor.baselib.bean.CanGpsSign;
import com.evbetor.baselib.bean.PoundQrCode;
import com.evbetor.baselib.bean.User;
import com.evbetor.driver.mvp.model.entity.BankCard;
import com.evbetor.driver.mvp.model.entity.BaseList;
import com.evbetor.driver.mvp.model.entity.CarTypeBean;
import com.evbetor.driver.mvp.model.entity.Certification;
import com.evbetor.driver.mvp.model.entity.CheckPoint;
import com.evbetor.driver.mvp.model.entity.Dic;
import com.evbetor.driver.mvp.model.entity.FromData;
import com.evbetor.driver.mvp.model.entity.GoodsCompany;
import com.evbetor.driver.mvp.model.entity.GoodsOwner;
import com.evbetor.driver.mvp.model.entity.IdCard;
import com.evbetor.driver.mvp.model.entity.LoadVehicleTrajectory;
import com.evbetor.driver.mvp.model.entity.Message;
import com.evbetor.driver.mvp.model.entity.MessageConfig;
import com.evbetor.driver.mvp.model.entity.Notification;
import com.evbetor.driver.mvp.model.entity.OssToken;
import com.evbetor.driver.mvp.model.entity.PayGoodsInfo;
import com.evbetor.driver.mvp.model.entity.PayInfo;
import com.evbetor.driver.mvp.model.entity.PayMethod;
import com.evbetor.driver.mvp.model.entity.QrCode;
import com.evbetor.driver.mvp.model.entity.SignConfig;
import com.evbetor.driver.mvp.model.entity.SignImgVO;
import com.evbetor.driver.mvp.model.entity.SupplySquare;
import com.evbetor.driver.mvp.model.entity.Vehicle;
import com.evbetor.driver.mvp.model.entity.VersionInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 接口：域名由 Domain-Name 头选择（RetrofitUrlManager），未写的走 baseURL；请求体为 JSON，登录为表单
 */
public interface ApiService {

    /**
     * Header values for RetrofitUrlManager; the text after the colon must match a domain name
     * registered with it.
     */
    String LOGIN = "Domain-Name: loginURL";
    /**
     * Marks nearly every call below.
     */
    String BASE = "Domain-Name: baseURL";
    /**
     * Only poundQrCodeData uses this host.
     */
    String OSS = "Domain-Name: ossURL";

    //####### 账号 #######
    @FormUrlEncoded
    @Headers(LOGIN)
    @POST("/oauth/token")
    Observable<User> login(@FieldMap Map<String, Object> map);

    /**
     * The /v1/app/user calls here wrap replies in BaseV1Result, while the /v1/app/pay calls
     * further down use BaseResult.
     */
    @Headers(BASE)
    @POST("/v1/app/user/sendRegisterCode")
    Observable<BaseV1Result<Object>> sendRegisterVerifyCode(@Body Map<String, Object> map);

    /**
     * Same JSON map body and untyped BaseV1Result reply as the call above.
     */
    @Headers(BASE)
    @POST("/v1/app/user/register")
    Observable<BaseV1Result<Object>> register(@Body Map<String, Object> map);

    /**
     * Untyped payload; callers read only the wrapper fields.
     */
    @Headers(BASE)
    @POST("/v1/app/user/sendChangePwdCode")
    Observable<BaseV1Result<Object>> sendChangePwdVerifyCode(@Body Map<String, Object> map);

    /**
     * Same body and reply shape as the other account calls.
     */
    @Headers(BASE)
    @POST("/v1/app/user/forgetPwd")
    Observable<BaseV1Result<Object>> forgetPwd(@Body Map<String, Object> map);

    /**
     * Same body and reply shape as forgetPwd.
     */
    @Headers(BASE)
    @POST("/v1/app/user/changePwd")
    Observable<BaseV1Result<Object>> changePwd(@Body Map<String, Object> map);

    /**
     * Untyped BaseV1Result reply, as with the other /v1/app/user calls.
     */
    @Headers(BASE)
    @POST("/v1/app/user/signOut")
    Observable<BaseV1Result<Object>> signOut(@Body Map<String, Object> map);

    /**
     * Switches to the /app/v2 prefix and the BaseResult wrapper.
     */
    @Headers(BASE)
    @POST("/app/v2/user/submitInfo")
    Observable<BaseResult<Object>> submitInfo(@Body Map<String, Object> map);

    /**
     * Posts to refreshInfo; the reply payload is untyped.
     */
    @Headers(BASE)
    @POST("/app/v2/user/refreshInfo")
    Observable<BaseResult<Object>> submitInfo1(@Body Map<String, Object> map);

    //####### 应用 #######
    @Headers(BASE)
    @POST("/app/v2/version/getLatestVersion")
    Observable<BaseResult<VersionInfo>> getVersionInfo(@Body Map<String, Object> map);

    /**
     * The reply payload decodes as an Integer.
     */
    @Headers(BASE)
    @POST("/app/v2/environment/getEnvironmentType")
    Observable<BaseResult<Integer>> changeBaseUrl(@Body Map<String, Object> map);

    /**
     * Adding goes to /v1 with BaseV1Result, while removal below goes to /app/v2 with BaseResult.
     */
    @Headers(BASE)
    @POST("/v1/app/push/addRegistration")
    Observable<BaseV1Result<Object>> addRegistration(@Body Map<String, Object> map);

    /**
     * BaseResult-wrapped, unlike addRegistration.
     */
    @Headers(BASE)
    @POST("/app/v2/push/delRegistration")
    Observable<BaseResult<Object>> delRegistration(@Body Map<String, Object> map);

    /**
     * The only body typed with String values, so every entry must be a string.
     */
    @Headers(BASE)
    @POST("/app/v2/oss/getStsToken")
    Observable<BaseResult<OssToken>> getOssToken(@Body HashMap<String, String> map);

    /**
     * The payload decodes as a list of CarTypeBean.
     */
    @Headers(BASE)
    @POST("/app/v2/enum/getEnumList")
    Observable<BaseResult<List<CarTypeBean>>> getCarTypData(@Body Map<String, Object> map);

    /**
     * Under /api/wap rather than /app/v2; replies with a Dic list.
     */
    @Headers(BASE)
    @POST("/api/wap/archives/dictList")
    Observable<BaseResult<List<Dic>>> getRemoteData(@Body Map<String, Object> map);

    //####### 消息 #######
    @Headers(BASE)
    @GET("/app/v2/message/noReadCount")
    Observable<BaseResult<Message>> getNoReadPoint();

    /**
     * Paged reply: BaseList wraps the Message items.
     */
    @Headers(BASE)
    @POST("/app/v2/message/page")
    Observable<BaseResult<BaseList<Message>>> getMessageList(@Body Map<String, Object> map);

    /**
     * The id goes in the path, e.g. id 42 posts to /app/v2/message/delete/42, with no body.
     */
    @Headers(BASE)
    @POST("/app/v2/message/delete/{id}")
    Observable<BaseResult<Object>> deleteMessage(@Path("id") long id);

    /**
     * Marks read for whatever the map names.
     */
    @Headers(BASE)
    @POST("/app/v2/message/batchSetRead")
    Observable<BaseResult<Object>> batchSetRead(@Body Map<String, Object> map);

    /**
     * A parameterless GET; it differs from the next call only in path.
     */
    @Headers(BASE)
    @GET("/app/v2/message/config/list")
    Observable<BaseResult<List<MessageConfig>>> getMessageConfig();

    /**
     * Same reply type as the config list above.
     */
    @Headers(BASE)
    @GET("/app/v2/message/config/user")
    Observable<BaseResult<List<MessageConfig>>> getUserConfig();

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/message/config/update")
    Observable<BaseResult<Object>> updateConfig(@Body Map<String, Object> map);

    /**
     * A plain List reply, not paged.
     */
    @Headers(BASE)
    @POST("/app/v2/notification/list")
    Observable<BaseResult<List<Notification>>> getNotification(@Body Map<String, Object> map);

    /**
     * Pay-order calls return PayInfo under BaseResult despite the /v1 prefix.
     */
    @Headers(BASE)
    @POST("/v1/app/pay/createNotificationPayOrder")
    Observable<BaseResult<PayInfo>> getNotificationPayInfo(@Body Map<String, Object> map);

    /**
     * Same shape as the notification pay order above.
     */
    @Headers(BASE)
    @POST("/v1/app/pay/createCallPayOrder")
    Observable<BaseResult<PayInfo>> getPayInfo(@Body Map<String, Object> map);

    //####### 认证、车辆、银行卡 #######
    @Headers(BASE)
    @POST("/app/v2/archive/checkAuth")
    Observable<BaseResult<Certification>> getCertification(@Body Map<String, Object> map);

    /**
     * The map carries the inputs; the reply decodes as an IdCard.
     */
    @Headers(BASE)
    @POST("/app/v2/ocr/idCard")
    Observable<BaseResult<IdCard>> identifyIdCard(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/driverArchive/saveDriverArchive")
    Observable<BaseResult<Object>> submitCertification(@Body Map<String, Object> map);

    /**
     * Same archive/detail path as getVehicleDetail below; only the decoded type differs.
     */
    @Headers(BASE)
    @POST("/app/v2/archive/detail")
    Observable<BaseResult<IdCard>> getCertificationInfo(@Body Map<String, Object> map);

    /**
     * Untyped reply, unlike the map-typed variant below.
     */
    @Headers(BASE)
    @POST("/app/v2/ocr/drivingLicense")
    Observable<BaseResult<Object>> identifyVehicle(@Body Map<String, Object> map);

    /**
     * The result stays an untyped map, read by key.
     */
    @Headers(BASE)
    @POST("/app/v2/ocr/drivingLicenseResult")
    Observable<BaseResult<HashMap<String, Object>>> identifyVehicle1(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/carArchive/saveCarArchive")
    Observable<BaseResult<Object>> submitVehicle(@Body Map<String, Object> map);

    /**
     * Same path as getCertificationInfo, decoded as Vehicle.
     */
    @Headers(BASE)
    @POST("/app/v2/archive/detail")
    Observable<BaseResult<Vehicle>> getVehicleDetail(@Body Map<String, Object> map);

    /**
     * Returns a plain List, not the BaseList wrapper the other page calls use.
     */
    @Headers(BASE)
    @POST("/app/v2/carArchive/pageCarArchive")
    Observable<BaseResult<List<Vehicle>>> getVehicleList(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/carArchive/deleteCarArchive")
    Observable<BaseResult<Object>> deleteVehicle(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/carArchive/setInCommonUse")
    Observable<BaseResult<Object>> setVehicleCommonly(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/gps/registerGps")
    Observable<BaseResult<Object>> registerGps(@Body Map<String, Object> map);

    @Headers(BASE)
    @POST("/app/v2/ocr/bankCard")
    Observable<BaseResult<BankCard>> identifyBankCard(@Query("url") String url);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/app/v2/bankCardArchive/saveBankCardArchive")
    Observable<BaseResult<Object>> addBankCard(@Body Map<String, Object> map);

    /**
     * A plain List reply, not paged.
     */
    @Headers(BASE)
    @POST("/app/v2/bankCardArchive/listBankCardArchive")
    Observable<BaseResult<List<BankCard>>> getBankCardList(@Body Map<String, Object> map);

    //####### 货主、找货、货源广场 #######
    @Headers(BASE)
    @POST("/app/v2/cooperation/company/page")
    Observable<BaseResult<BaseList<GoodsCompany>>> getGoodsCompany(@Body Map<String, Object> map);

    /**
     * Replies with the same BaseList wrapper as the page call above.
     */
    @Headers(BASE)
    @POST("/app/v2/cooperation/company/list")
    Observable<BaseResult<BaseList<GoodsOwner>>> getGoodsOwnerList(@Body Map<String, Object> map);

    @FormUrlEncoded
    @Headers(BASE)
    @POST("/app/v2/cooperation/company/delete")
    Observable<BaseResult<Object>> deleteGoods(@Field("companySocialCode") String companySocialCode);

    /**
     * This and getFromData post to the same pullTemplate path with identical types.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/pullTemplate")
    Observable<BaseResult<FromData>> getSuppltInformation(@Body Map<String, Object> map);

    /**
     * Same path and types as getSuppltInformation.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/pullTemplate")
    Observable<BaseResult<FromData>> getFromData(@Body Map<String, Object> map);

    /**
     * Each item stays an untyped HashMap inside the page.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/goodsupply/page")
    Observable<BaseResult<BaseList<HashMap<String, Object>>>> getGoods(@Body Map<String, Object> map);

    /**
     * The detail stays an untyped map.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/goodsupply/detail")
    Observable<BaseResult<HashMap<String, Object>>> getAllGoodsMap(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/createTransBill")
    Observable<BaseResult<Object>> createWayBill(@Body Map<String, Object> map);

    /**
     * The payload decodes as SignConfig.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/config")
    Observable<BaseResult<SignConfig>> getSignConfig(@Body Map<String, Object> map);

    /**
     * Same sign/info path and CheckPoint type as getCheckPoint further down.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/info")
    Observable<BaseResult<CheckPoint>> getCheckPoint1(@Body Map<String, Object> map);

    /**
     * The payload decodes as QrCode.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/qrCode/parse")
    Observable<BaseResult<QrCode>> qrCodeData(@Body Map<String, Object> map);

    /**
     * A JSON file on the OSS host, e.g. creditCode "X" fetches
     * /platformTemplate/poundQrCode/X.json. The reply is PoundQrCode itself, not wrapped in
     * BaseResult.
     */
    @Headers(OSS)
    @GET("/platformTemplate/poundQrCode/{creditCode}.json")
    Observable<PoundQrCode> poundQrCodeData(@Path("creditCode") String creditCode);

    /**
     * Paged SupplySquare items.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/goodsupply/squarePage")
    Observable<BaseResult<BaseList<SupplySquare>>> getSupplySquare(@Body Map<String, Object> map);

    /**
     * Sends the form field businessNo instead of a JSON map.
     */
    @FormUrlEncoded
    @Headers(BASE)
    @POST("/api/wap/driver/goodsupply/carrierGoodsDetails")
    Observable<BaseResult<HashMap<String, Object>>> getSupplyDetail(@Field("businessNo") String businessNo);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/canSnatchGoods")
    Observable<BaseResult<Object>> iAllowGrab(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/commitArchiver")
    Observable<BaseResult<Object>> commitArchiver(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/grabGoods")
    Observable<BaseResult<Object>> grabSubmit(@Body Map<String, Object> map);

    //####### 运单、磅单、签到、支付 #######
    @Headers(BASE)
    @POST("/api/wap/driver/pound/getPound")
    Observable<BaseResult<HashMap<String, Object>>> getPoundData(@Body Map<String, Object> map);

    /**
     * Saves one map; the batch variant follows.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/pound/savePound")
    Observable<BaseResult<Object>> uploadPoundData(@Body Map<String, Object> map);

    /**
     * The only list body: each map is one item, so two maps go out as a two-element JSON array.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/pound/saveListPound")
    Observable<BaseResult<Object>> uploadBatchPoundData(@Body List<Map<String, Object>> mapList);

    /**
     * The waybill stays an untyped map.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/getTransBillInfo")
    Observable<BaseResult<HashMap<String, Object>>> getWaybillDetailMap(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/saveCustomInfo")
    Observable<BaseResult<Object>> uploadCustomInfo(@Body Map<String, Object> map);

    /**
     * Same sign/info path as getCheckPoint1.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/info")
    Observable<BaseResult<CheckPoint>> getCheckPoint(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/signTransBill")
    Observable<BaseResult<Object>> checkIn(@Body Map<String, Object> map);

    /**
     * The payload decodes as SignImgVO.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/signImg")
    Observable<BaseResult<SignImgVO>> getCheckInImg(@Body Map<String, Object> map);

    /**
     * The payload is a bare Boolean.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/canRepeatSign")
    Observable<BaseResult<Boolean>> isCanRepeatCheck(@Body Map<String, Object> map);

    /**
     * Untyped reply.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/makeUpImg")
    Observable<BaseResult<Object>> makeUpImg(@Body Map<String, Object> map);

    /**
     * The reply type is CanGpsSign itself, not BaseResult.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/sign/canGpsSign")
    Observable<CanGpsSign<Object>> getcanGpsSign(@Body Map<String, Object> map);

    /**
     * A parameterless GET under /v1, but BaseResult-wrapped.
     */
    @Headers(BASE)
    @GET("/v1/app/pay/loadGpsGoods")
    Observable<BaseResult<List<PayGoodsInfo>>> getgpsGoods();

    /**
     * A POST with no body parameters.
     */
    @Headers(BASE)
    @POST("/v1/app/pay/loadPlatformMerchantChannel")
    Observable<BaseResult<List<PayMethod>>> loadPlatform();

    /**
     * Same PayInfo shape as the other pay orders.
     */
    @Headers(BASE)
    @POST("/v1/app/pay/createGpsPayOrder")
    Observable<BaseResult<PayInfo>> getCreateGpsPayOrder(@Body Map<String, Object> map);

    /**
     * The payload decodes as LoadVehicleTrajectory.
     */
    @Headers(BASE)
    @POST("/api/wap/driver/transbill/loadVehicleTrajectory")
    Observable<BaseResult<LoadVehicleTrajectory>> getLoadVehicleTrajectory(@Body Map<String, Object> map);

    /**
     * Same PayInfo shape as the other pay orders.
     */
    @Headers(BASE)
    @POST("/v1/app/pay/createDzPayOrder")
    Observable<BaseResult<PayInfo>> getDzPayInfo(@Body Map<String, Object> map);

    /**
     * Same PayInfo shape as the other pay orders.
     */
    @Headers(BASE)
    @POST("/v1/app/pay/createSupplementaryPayOrder")
    Observable<BaseResult<PayInfo>> getSupplementaryPayInfo(@Body Map<String, Object> map);
}
