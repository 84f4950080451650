/*
 * Static host-to-drawable table, filled when the class loads; only "localhost" has an entry.
 */
package com.alvenix.gpsmonitor.util;

import com.alvenix.gpsmonitor.R;

import java.util.HashMap;
import java.util.Map;

public class LogoMapper {

    public static Map<String, Integer> logoMapping = new HashMap<String, Integer>();

    static {
        initMap();
    }

    public static boolean isLogoEmbeded(String host) {
        return logoMapping.containsKey(host);
    }

    /**
     * Call isLogoEmbeded first: for an unlisted host get returns null, and unboxing it throws
     * NullPointerException.
     */
    public static int getLogo(String host) {
        return logoMapping.get(host);
    }

    private static void initMap() {
        logoMapping.put("localhost", R.drawable.android_app_logo);
    }
}
