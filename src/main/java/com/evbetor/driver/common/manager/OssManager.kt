/*
 * Keeps one shared OSS client, built from an STS token that the app's own API returns, and uses it
 * to upload files and to sign object URLs. initOssClient has to complete before any upload or
 * signing call. It stores the client and the token, and it writes the fetch time to preferences so
 * that calls within thirty minutes reuse the same client. Each later method checks for a null
 * client and reports "OSS未初始化" in that case. Every upload result is posted to the UI thread
 * through the given activity.
 */
package com.evbetor.driver.common.manager

import android.app.Activity
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.OssToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import kotlin.concurrent.thread

class OssManager {

    companion object {

        fun getInstance(): OssManager {
            return Holder.instance
        }

        val instance: OssManager
            @JvmName("instance") get() = Holder.instance

    }

    /**
     * 提供单例
     */
    private object Holder {
        val instance: OssManager = OssManager()
    }

    /**
     * OssClient
     */
    private var ossClient: OSS? = null

    /**
     * Set only inside initOssClient's success path. It stays null until the first token arrives,
     * or when the response has no data.
     */
    var ossToken: OssToken? = null
        @JvmName("ossToken") get
        private set

    fun getOssToken(): OssToken? {
        return ossToken
    }

    /**
     * 初始化OSS客户端
     */
    fun initOssClient(activity: Activity, ossInitCallback: OssInitCallback) {
        //判断sts token是否超过三十分钟，超过则重新请求sts token，未超过则保持不变
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val currentTime = format.format(Date(System.currentTimeMillis()))
        // The last fetch time comes from preferences, with 0L as the default, so a first run
        // compares against the epoch and always fetches.
        val preTime = format.format(SpUtil.get("OSS_CurrentTime", 0L))
        // Both times go through the same format and parse, so they are cut to whole seconds in the
        // same time zone before they are subtracted.
        val cd = format.parse(currentTime).time
        val cp = format.parse(preTime).time
        val times = 1000 * 60 * 30              //30分钟
        // A positive value means more than 30 minutes have passed. For example, 10:00:00 to
        // 10:31:00 gives 1,860,000 − 1,800,000 = 60,000, so the token is fetched again.
        val currentCal = cd - cp - times
        if (currentCal > 0 || ossClient == null) {
            //获取oss访问令牌
            val map = HashMap<String, String>()
            map["key"] = "cloudStsToken"
            // The request runs on the io scheduler and the result arrives on the main thread. Any
            // caller callback fires from there.
            Api.getInstance().create(ApiService::class.java).getOssToken(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<BaseResult<OssToken>>() {
                    override fun onSuccess(data: BaseResult<OssToken>?) {
                        // If data is null, the credential provider and endpoint below receive
                        // nulls, and the client is still created.
                        ossToken = data?.data
                        val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(
                            ossToken?.AccessKeyId,
                            ossToken?.AccessKeySecret,
                            ossToken?.SecurityToken
                        )
                        val conf = ClientConfiguration().apply {
                            connectionTimeout = 15 * 1000 // 连接超时，15秒
                            socketTimeout = 15 * 1000 // socket超时，15秒
                            maxConcurrentRequest = 5 // 最大并发请求数，5个
                            maxErrorRetry = 2 // 失败后最大重试次数，2次
                        }
                        // oss为全局变量，endpoint取自sts token
                        ossClient = OSSClient(
                            activity,
                            ossToken?.endPoint,
                            credentialProvider,
                            conf
                        )
                        //存入当前时间
                        val currentTime = System.currentTimeMillis()
                        // The time is saved only after the client exists, so a failed request
                        // leaves the old timestamp in place.
                        SpUtil.put("OSS_CurrentTime", currentTime)
                        ossInitCallback.onSuccess()
                    }

                    override fun onError(vararg msg: String) {
                        // Only the first message is forwarded. The existing client and token are
                        // left unchanged.
                        ossInitCallback.onFail(msg[0])
                    }
                })

        } else {
            // The token is still fresh, so the existing client is reused without a network call.
            ossInitCallback.onSuccess()
        }

    }

    interface OssInitCallback {
        fun onSuccess()
        fun onFail(msg: String)
    }

    /**
     * 上传单张图片
     */
    fun upLoadSingleImg(
        activity: Activity,
        bucketName: String,
        objectKey: String,
        uploadFilePath: String,
        ossCompletedback: OssCompletedback
    ) {
        // Delegates to asyncPutObject, which does the null-client check.
        asyncPutObject(activity, bucketName, objectKey, uploadFilePath, ossCompletedback)
    }

    /**
     * 批量上传图片
     */
    fun upLoadMultipleImg(
        activity: Activity,
        bucketName: String,
        //文件名字
        objectKey: List<String>,
        //文件路径
        uploadFilePath: List<String>,
        ossCompletedback: OssCompletedback
    ) {
        if (ossClient == null) {
            ossCompletedback.onFail("OSS未初始化")
            return
        }
        // The lists are paired by index, so a size mismatch fails before anything is uploaded.
        if (objectKey.size != uploadFilePath.size) {
            ossCompletedback.onFail("objectKey uploadFilePath长度不一致")
            return
        }
        // Files are uploaded one at a time on a new background thread, in list order.
        thread {
            objectKey.indices.forEach { position ->
                val put = PutObjectRequest(bucketName, objectKey[position], uploadFilePath[position])
                try {
                    // putObject is the blocking call. It is safe to use here because this code
                    // runs off the UI thread.
                    ossClient!!.putObject(put)
                } catch (e: ClientException) {
                    activity.runOnUiThread { ossCompletedback.onFail("上传失败") }
                    // The first failure stops the loop. Files already uploaded stay in the bucket,
                    // and onSuccess is not called.
                    return@thread
                } catch (e: ServiceException) {
                    activity.runOnUiThread { ossCompletedback.onFail(e.errorCode) }
                    return@thread
                }
            }
            // This is reached only when every put succeeded, and it also runs for empty lists.
            activity.runOnUiThread { ossCompletedback.onSuccess() }
        }
    }

    /**
     * 异步上传
     */
    private fun asyncPutObject(
        activity: Activity,
        bucketName: String,
        objectName: String,
        uploadFilePath: String,
        ossCompletedback: OssCompletedback
    ) {
        if (ossClient == null) {
            ossCompletedback.onFail("OSS未初始化")
            return
        }
        //创建上传请求
        val put = PutObjectRequest(bucketName, objectName, uploadFilePath)
        // The SDK runs the upload itself and calls back on its own thread, which is why both
        // branches hop to the UI thread.
        ossClient!!.asyncPutObject(
            put,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                    activity.runOnUiThread { ossCompletedback.onSuccess() }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // If both exceptions are set, the service error code wins. If neither is set,
                    // onFail receives "上传失败".
                    var errorMsg: String? = null
                    // 请求异常
                    if (clientExcepion != null) {
                        errorMsg = "上传失败"
                    }
                    if (serviceException != null) {
                        errorMsg = serviceException.errorCode
                    }
                    // The fallback text also covers the case where neither exception is present.
                    activity.runOnUiThread { ossCompletedback.onFail(errorMsg ?: "上传失败") }
                }
            })
    }

    interface OssCompletedback {
        fun onSuccess()
        fun onFail(msg: String)
    }

    /**
     * 生成指定对象的签名访问URL，有效期30分钟
     */
    fun getPresignConstrainedObjectURL(objectKey: String): String {
        // When the client is null, a toast is shown and an empty string is returned, so callers
        // should check for an empty result.
        return if (ossClient == null) {
            ToastUtil.showShort("OSS未初始化")
            ""
        } else {
            // The signature lasts 1800 seconds (30 minutes). The bucket comes from the token, not
            // from any bucketName passed to the upload methods.
            ossClient!!.presignConstrainedObjectURL(ossToken?.bucketName, objectKey, 1800)
        }
    }
}
