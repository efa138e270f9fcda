package com.evbetor.driver;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On Android, InetAddresses.isNumericAddress holds only for literal addresses; Robolectric's also holds
 * for names it can resolve ("localhost"), so the OSS SDK would address the stand-in's endpoint as a bare IP
 * (without the host header the app never configures).
 */
@Implements(value = InetAddresses.class, minSdk = 29)
public class ShadowNumericAddresses {

    @Implementation
    protected static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
