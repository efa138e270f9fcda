package com.evbetor.driver.mvp.model.entity

/**
 * 网络请求地址
 */
object URLConstant {

    /**
     * API bases have no trailing slash because the API paths below start with "/". The H5 and OSS
     * bases end in "/".
     */
    const val RELEASE_BASE_URL = "https://appdriver.company.example" //生产 API IP 地址
    const val RELEASE_H5_URL = "https://hybrid.company.example/" //生产 H5 IP 地址
    const val RELEASE_H5_SPARE_URL = "https://hybrid.spare.example/"//线上备用的H5 地址
    /**
     * LBS hosts are bare IPs with no scheme, unlike the other bases.
     */
    const val RELEASE_LBS_URL = "203.0.113.40" //生产lbs轨迹服务器

    const val TEST_BASE_URL = "https://appdriver.test.company.example" // 测试 API IP 地址
    const val TEST_H5_URL = "https://hybrid.test.company.example/" // 测试 H5 IP 地址
    const val TEST_LBS_URL = "203.0.113.178" //测试 lbs轨迹服务器

    const val DEV_BASE_URL = "http://10.10.1.76:9988" //开发 API IP 地址
    const val DEV_H5_URL = "http://10.10.1.66:8060/" //开发 H5 IP 地址



    //#######API Path#######
    const val URL_SERVER_VERSION = "/app/v2/version/getLatestVersion" // 获取服务器版本数据

    const val URL_CHANGE_BASE = "/app/v2/environment/getEnvironmentType" // 切换环境 baseURL




    //#######H5 Path#######
    /*根据环境区分登录地址*/
    const val RELEASE_LOGIN_URL = "https://dpassport.company.example"
    const val TEST_LOGIN_URL = "https://dpassport.test.company.example"
    /**
     * Dev builds log in against the same host as test.
     */
    const val DEV_LOGIN_URL = "https://dpassport.test.company.example"


    const val PRIVACY_POLICY = "http://dl.company.example/d/app-privac-policy.html"       //隐私协议
    const val USER_AGREEMENT = "http://dl.company.example/d/app-user-agreement.html"       //服务协议


    //#######OSS Path#######
    const val RELEASE_OSS_URL = "https://pic.company.example/"
    const val TEST_OSS_URL = "http://oss-test.company.example/"






    //##################------------ 多域名设置----------##################
    const val DOMAIN_BASE = "baseURL"    //baseURL
    /**
     * These are keys naming the host groups (API, H5, OSS, login), not URLs themselves.
     */
    const val DOMAIN_H5 = "h5URL"        //h5URL
    const val DOMAIN_OSS = "ossURL"      //OSS
    const val DOMAIN_LOGIN = "loginURL" //登录



    //##########################------------ 跳转二级web ----------###################################
    /**
     * 隐私协议&安全防范
     */
    const val PRECAUTIONS = "https://dl.company.example/caution/index.html?token=Bearer %s&index=%s&corpSocialCreditCode=%s&signTypes=%s"



    //##########################------------ BASE URL ----------###################################

    /**
     * 通知服务
     */
    const val NOTIFICATION = "%sdriver/inform/index?token=Bearer %s&type=%s&phone=%s"

    /**
     * 打电话通知
     */
    const val CALL_NUMBER = "%sdriver/ncall?token=Bearer %s&phone=%s"


    /**
     * 行程卡
     */
    const val TRIP_CARD = "https://hybrid.company.example/fycx/?token=Bearer %s&phone=%s"


    /**
     * 打电话弹
     */
    const val USER_POP = "%sdriver/pop?"

    /**
     * 通话记录
     */
    const val PAY_RECORD = "%sdriver/ncall/payHistory?token=Bearer %s"

    /**
     * The leading %s takes an H5 base ending in "/". The trailing "?" leaves the query string to
     * the caller.
     */
    const val LOG_OUT = "%sdriver/accountDel?"  //注销账户

    /**
     * Same shape as LOG_OUT: base first, query appended after "?".
     */
    const val BACKGROUND_PROCESS = "%sdriver/serviveManual?"  //后台运行古程攻略

    /**
     * 智能顶单
     */
    const val TOP_NOTICE = "%sdriver/question/resolve/%s?token=Bearer %s&keyword=%s"

    /**
     * 企业在线客服
     */
    const val COMPANY_NOTICE = "%sdriver/question/online?token=Bearer %s&socialCreditCode=%s"

    /**
     * 云在线客服
     */
    const val COMPANY_ONLINE = "https://www.bangwo8.com/osp2016/im/h5/index.php?vendorID=VENDOR_ID_PLACEHOLDER&uid=u2_VENDOR_ID_PLACEHOLDER_%s&customInfo=%s&customClientInfo=%s&field_key=authAccount&field_value=%s&customSource=%s"


}
