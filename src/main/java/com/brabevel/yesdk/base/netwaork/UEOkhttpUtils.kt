/*
 * Builds HTTP requests through one shared, chainable object and sends them asynchronously. post,
 * get or getFile first clear the stored URL, parameters, files and headers. addHeader and
 * setParams then fill that state, and request, getBitmap or download sends the call. All of this
 * state lives in fields of a single object, so each new chain overwrites the previous one's
 * settings, and a chain must be sent before the next post, get or getFile starts. request unwraps
 * a JSON envelope into the callback's type, getBitmap decodes an image, and download streams a
 * file into a size-limited disk cache, reusing a cached copy whose length matches.
 */
package com.brabevel.yesdk.base.netwaork

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.gson.Gson
import com.brabevel.yesdk.base.disk.UEAsyncFileCallback
import com.brabevel.yesdk.base.disk.UEAutoCleanController
import com.brabevel.yesdk.base.disk.UECacheManager
import com.brabevel.yesdk.base.third.okhttp3.Call
import com.brabevel.yesdk.base.third.okhttp3.Callback
import com.brabevel.yesdk.base.third.okhttp3.FormBody
import com.brabevel.yesdk.base.third.okhttp3.HttpUrl
import com.brabevel.yesdk.base.third.okhttp3.MediaType
import com.brabevel.yesdk.base.third.okhttp3.OkHttpClient
import com.brabevel.yesdk.base.third.okhttp3.Request
import com.brabevel.yesdk.base.third.okhttp3.RequestBody
import com.brabevel.yesdk.base.third.okhttp3.Response
import com.brabevel.yesdk.base.utils.BaseLogger
import com.brabevel.yesdk.base.utils.UEFileUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 *使用流式API,调用post,get请求
 */
object UEOkhttpUtils {
    //请求方式, 1001:post ; 1002:get
    private val REQUEST_POST = 1001

    private val REQUEST_GET = 1002
    /**
     * Set by post or get, and read by request to choose between query parameters and a body;
     * instance() does not reset it, so getFile keeps the previous chain's value.
     */
    private var REQUEST_METHOD = REQUEST_POST

    //数据请求type, 1101:json ; 1102:form; 1103:file
    private val TYPE_JSON = 1101
    private val TYPE_FORM = 1102
    private val TYPE_FILE = 1103
    /**
     * Chooses how request encodes params into the POST body; for a GET the body built there is not
     * used.
     */
    private var BUILD_TYPE = TYPE_FORM

    /**
     * Values are sent through toString as form fields or query parameters, or serialized by Gson
     * for the JSON type.
     */
    private var params: HashMap<String, Any>? = null
    private var headers: MutableMap<String, Any>? = null
    private var files: MutableList<File>? = null
    private var requestUrl: String? = null
    /**
     * Holds the most recent download call; each download replaces it.
     */
    private var downCall: Call? = null
    private var fileURL: String? = null
    /**
     * Path given to getFile, passed by download to the cache manager as the disk-cache location.
     */
    internal var filePath: String? = null
    /**
     * MediaType.parse returns null for a malformed type string, so the !! would fail when this
     * object is first initialized.
     */
    private val JSONType = MediaType.parse("application/json; charset=utf-8")!!

    /**
     * Shared by request and getBitmap; only the connect timeout is set, to two seconds, and read
     * and write timeouts keep the client defaults.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(2000, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Resets per-request state, clearing the existing collections or creating them on first use,
     * so after post, get or getFile the setters' safe calls always find a collection.
     */
    private fun instance() {
        requestUrl = null
        fileURL = null
        filePath = null

        if (params != null) {
            params!!.clear()
        } else {
            params = HashMap()
        }
        if (files != null) {
            files!!.clear()
        } else {
            files = ArrayList()
        }
        if (headers != null) {
            headers!!.clear()
        } else {
            headers = HashMap()
        }
    }

    /**
     * 发起post请求
     */
    fun post(url: String): UEOkhttpUtils {
        instance()
        this.REQUEST_METHOD = REQUEST_POST
        this.requestUrl = url
        return this
    }

    /**
     * 发起get请求
     */
    fun get(url: String): UEOkhttpUtils {
        instance()
        this.REQUEST_METHOD = REQUEST_GET
        this.requestUrl = url
        return this
    }

    /**
     * 设置文件下载地址与保存路径
     */
    fun getFile(downUrl: String, path: String): UEOkhttpUtils {
        instance()
        this.fileURL = downUrl
        this.filePath = path
        return this
    }

    /**
     * 发起文件下载请求
     * context : 用于获取缓存管理器
     * fileCallback : 回调
     */
    fun download(context: Context, fileCallback: UEFileCallback) {
        // Without a prior getFile the URL is null, and download returns without calling
        // fileCallback at all.
        if (fileURL != null) {
            val savePath = filePath
            // Each download builds its own client, with the same two-second connect timeout as the
            // shared one.
            val downClient =
                OkHttpClient.Builder()
                    .connectTimeout(2000, TimeUnit.MILLISECONDS)
                    .build()
            downCall = downClient.newCall(Request.Builder().url(fileURL!!).build())

            downCall?.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    if (response.code() == 200) {
                        // The name taken from the request URL is both the cache lookup key and the
                        // basis for the size limit chosen below.
                        val fileName = UEFileUtils.getFileNameFormUrlPath(call.request().url().toString())

                        // Names ending in .apk, in any letter case, use the download limit and all
                        // others use the resource limit; for example "app.APK" picks
                        // mMaxSize_download.
                        val maxSize =
                            if (fileName.endsWith(".apk", ignoreCase = true))
                                UEAutoCleanController.mMaxSize_download
                            else
                                UEAutoCleanController.mMaxSize_resource

                        // A blank path or a limit of zero or less ends the download with only a
                        // log line: the response is closed and fileCallback gets no call.
                        if (savePath.isNullOrBlank() or (maxSize <= 0)) {
                            BaseLogger.d("filePath.isNullOrBlank() || maxSize <= 0")
                            response.close()
                            return
                        }

                        // Uses the filePath captured when download() was called, so a later
                        // getFile() does not change the cache directory used here.
                        val file = UECacheManager.getInstance(context.applicationContext).getDiskCache(savePath!!, maxSize)!!.run {
                            get(fileName)
                        }
                        // An existing file whose length equals the body's Content-Length counts as
                        // already downloaded, so successHandle gets true and the body is never
                        // read; an unknown length of -1 never matches a file length, so the file
                        // is fetched again.
                        file?.run {
                            if (exists()) {
                                val length = length()
                                response.body()?.run {
                                    if (length == contentLength()) {
                                        fileCallback.Builder().successHandle(true, file)
                                        response.close()
                                        return
                                    }
                                }
                            }
                        }

                        // An old file is deleted and a new one created before writing; if that
                        // fails, -202 is reported and nothing is read.
                        val canDown = UEFileUtils.createNewFileAfterDeleteOldFile(file)
                        if (!canDown) {
                            BaseLogger.d("文件删除或创建失败")
                            fileCallback.Builder().errorHandle(-202, "file create failed")
                        } else {
                            try {
                                val inputstream = response.body()!!.byteStream()
                                // startHandle receives the expected total, or 0 when there is no
                                // body; it is -1 when the server sends no length.
                                fileCallback.Builder().startHandle(response.body()?.contentLength() ?: 0L)
                                // The cache copies the stream into the file and reports through
                                // the adapter below, where successHandle gets false to mark a
                                // fresh download rather than a cache hit.
                                UECacheManager.getInstance(context.applicationContext).getDiskCache(savePath!!, maxSize)?.put(inputstream, file, object : UEAsyncFileCallback {
                                    override fun progressed(cur: Long) {
                                        fileCallback.Builder().progressHandle(cur)
                                    }

                                    override fun finish(file: File) {
                                        fileCallback.Builder().successHandle(false, file)
                                    }

                                    override fun error(errCode: Int, errMsg: String?) {
                                        fileCallback.Builder().errorHandle(errCode, errMsg)
                                    }
                                })
                            } catch (e: Exception) {
                                fileCallback.Builder().errorHandle(-201, "file download failed")
                            }
                        }
                    } else {
                        // Any status other than 200, including other 2xx codes, is reported with
                        // the status itself as the error code.
                        fileCallback.Builder().errorHandle(response.code(), "file download failed")
                        response.close()
                    }
                }

                // Connection failures, such as hitting the two-second connect timeout, report -200
                // with the exception message.
                override fun onFailure(call: Call, e: IOException) {
                    fileCallback.Builder().errorHandle(-200, e.message)
                    e.printStackTrace()
                }
            })
        } else {
            return
        }
    }

    /**
     * 设置请求头
     */
    fun addHeader(name: String, value: String): UEOkhttpUtils {
        // Headers go into the map that post, get or getFile just cleared, so addHeader must follow
        // one of them or its header is lost.
        this.headers?.put(name, value)
        return this
    }

    /** Puts the headers set through addHeader on the request being built. */
    private fun Request.Builder.addHeaders(): Request.Builder = apply {
        // Each stored value is converted with toString and added with addHeader, which appends
        // rather than replaces an existing header of the same name.
        headers?.forEach { (key, value) -> this.addHeader(key, value.toString()) }
    }

    /**
     * 设置键值对参数
     */
    fun setParams(key: String, value: String): UEOkhttpUtils {
        // A repeated key replaces the earlier value, since params is a HashMap.
        this.params?.put(key, value)
        return this
    }

    /**
     * 设置map类型键值对集合
     */
    fun setParams(map: Map<String, Any>): UEOkhttpUtils {
        // Entries from map overwrite stored keys of the same name.
        this.params?.putAll(map)
        return this
    }

    /**
     * 设置file类型参数
     */
    fun setParams(key: String, file: File): UEOkhttpUtils {
        this.files?.add(file)
        return this
    }

    /**
     * 用于处理普通JSON返回数据为对象的
     */
    fun <T> request(httpCallback: UEHttpCallback<T>) {

        // JSON example: params {a=1} becomes the body {"a":1} with the utf-8 JSON media type.
        var formBody: RequestBody? = null
        when (BUILD_TYPE) {
            TYPE_JSON -> {
                val jb = Gson().toJson(params)
                formBody = RequestBody.create(JSONType, jb)
            }
            TYPE_FORM -> {
                if (params == null)
                    return
                val builder = FormBody.Builder()
                // Form example: params {name=x, n=2} gives name=x&n=2, in HashMap iteration order.
                for (key in params!!.keys) {
                    builder.add(key, params!![key].toString())
                }
                formBody = builder.build()
            }
            TYPE_FILE -> {
            }
        }
        //构建请求
        var request: Request? = null
        if (REQUEST_METHOD == REQUEST_GET) {
            // HttpUrl.parse returns null for a URL it cannot parse, so an invalid or empty
            // requestUrl throws here, before any call is sent; that exception reaches the caller
            // of request, not httpCallback.
            val httpBuilder = HttpUrl.parse(requestUrl)!!.newBuilder()
            for (key in params!!.keys) {
                //拼接URL，需要注意url不能为null或“”
                httpBuilder.addQueryParameter(key, params!![key].toString())
            }
            val url = httpBuilder.build()
            request = Request.Builder()
                .url(url)
                .get()
                .addHeaders()
                .build()
        } else if (REQUEST_METHOD == REQUEST_POST) {
            //添加请求头
            request = Request.Builder()
                .url(requestUrl!!)
                .post(formBody!!)
                .addHeaders()
                .build()
        }

        //发送请求
        val call = okHttpClient.newCall(request!!)
        // enqueue returns at once; exactly one of onFailure or onResponse runs later on an OkHttp
        // worker thread, so the callbacks must not assume the caller's thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                httpCallback.Builder().errorHandle(YYBaseBean.HTTP_ERROR, -200, "网络异常，请求失败")
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                // Only status 200 is parsed, as a JSON object whose code, message and data fields
                // are named by YYBaseBean constants.
                if (response.code() == 200) {
                    runCatching {
                        val result = response.body()?.string()
                        // A null or blank body produces no callback at all; the response is only
                        // closed.
                        if (!result.isNullOrBlank()) {
                            val jsonObject = JSONObject(result)
                            // The JSONObject constructor, getInt and getString throw on invalid
                            // JSON or a missing field, and runCatching turns that into the -201
                            // error.
                            val errno: Int = jsonObject.getInt(YYBaseBean.FIELD_CODE)
                            val errmsg: String? = jsonObject.getString(YYBaseBean.FIELD_MSG)
                            if (errno == YYBaseBean.SUCCESS_CODE) {
                                val headers = response.headers()
                                val cookies = headers.values("Set-Cookie")
                                var session = ""
                                if (cookies.size > 0) {
                                    for (cookie in cookies) {
                                        // Keeps the last cookie starting with "ad_t", cut before
                                        // its first ';', e.g. "ad_t=abc; Path=/" gives "ad_t=abc".
                                        // A cookie without ';' is kept whole. With no
                                        // such cookie, session stays "".
                                        if (cookie.startsWith("ad_t")) session =
                                            cookie.substringBefore(";")
                                    }
                                }
                                // The data field is read as a string and converted to the
                                // callback's mType, with the session cookie, possibly empty,
                                // passed alongside.
                                httpCallback.Builder().successHandle(GsonBinder.toObj(jsonObject.getString(YYBaseBean.FIELD_DATA), httpCallback.mType), session)
                            } else {
                                // A non-success code is forwarded under SERVER_ERROR with the
                                // server's own code and message.
                                httpCallback.Builder().errorHandle(YYBaseBean.SERVER_ERROR, errno, errmsg)
                            }
                        }
                        response.close()
                    }.onFailure {
                        // Any exception inside the block, including one thrown by the success or
                        // error handlers, ends up here as -201.
                        httpCallback.Builder().errorHandle(YYBaseBean.HTTP_ERROR, -201, "网络数据异常")
                        it.printStackTrace()
                    }
                } else {
                    // For a non-200 status the error code is the HTTP status, for example 404.
                    httpCallback.Builder().errorHandle(YYBaseBean.HTTP_ERROR, response.code(), "http error")
                    response.close()
                }
            }
        })
    }

    /**
     * 用于处理图片Bytes数组的
     */
    fun getBitmap(httpCallback: UEHttpCallback<Bitmap>) {
        //发送请求
        val request: Request = Request.Builder().url(requestUrl!!).get().build()
        // Uses requestUrl from the last post or get but none of the stored params or headers, and
        // always sends a GET.
        val call = okHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                httpCallback.Builder().errorHandle(YYBaseBean.HTTP_ERROR, -200, "网络异常，请求失败")
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.code() == 200) {
                    runCatching {
                        val inputStream = response.body()?.byteStream()
                        // decodeStream returns null for data it cannot decode and for a null
                        // stream, and both become the -202 SERVER_ERROR case.
                        val bp = BitmapFactory.decodeStream(inputStream)
                        if (bp != null)
                            httpCallback.Builder().successHandle(bp)
                        else
                            httpCallback.Builder().errorHandle(YYBaseBean.SERVER_ERROR, -202, "Source load failed, Please retry")
                        response.close()
                    }.onFailure {
                        httpCallback.Builder().errorHandle(YYBaseBean.HTTP_ERROR, -201, "网络数据异常")
                        it.printStackTrace()
                    }

                } else {
                    // A non-200 status is handled as in request, with the HTTP status as the error
                    // code.
                    httpCallback.Builder().errorHandle(YYBaseBean.HTTP_ERROR, response.code(), "http error")
                    response.close()
                }
            }
        })
    }
}
