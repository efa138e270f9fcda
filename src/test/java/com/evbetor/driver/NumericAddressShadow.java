package com.evbetor.driver;

import android.net.InetAddresses;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric answers InetAddresses.isNumericAddress true for every name the JVM resolves ("localhost"
 * too); a device answers it for address literals only. The OSS SDK picks its URL form (and a Host
 * header it never gets for an address) by this answer.
 */
@Implements(InetAddresses.class)
public class NumericAddressShadow {

    @Implementation
    public static boolean isNumericAddress(String address) {
        return address.matches("[0-9.]+") || address.contains(":");
    }
}
