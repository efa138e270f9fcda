package com.evbetor.driver;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android answers isNumericAddress for IP literals only; Robolectric's answer looks the name up, so
 * any name that resolves counts as an IP (and the OSS SDK then takes its IP-endpoint path).
 */
@Implements(value = InetAddresses.class, minSdk = 29)
public class ShadowInetAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
