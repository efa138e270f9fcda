/*
 * Holds the server addresses as mutable public static strings; the static initializer calls
 * LocalServer.pointUrls() once, when the class is first initialized.
 */
package com.evbetor.driver.mvp.model.entity;

import com.evbetor.driver.mvp.model.api.LocalServer;

public class Url {
    public static String LBS_URL = "203.0.113.40";

    public static String BASE_URL = "https://appdriver.example";
    public static String H5_URL = "https://hybrid.example/";
    public static String LOGIN_URL = "https://dpassport.example";
    public static String OSS_URL = "https://pic.example/";

    static {
        LocalServer.pointUrls();
    }
}
