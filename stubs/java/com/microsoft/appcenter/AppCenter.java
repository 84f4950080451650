// Stand-in for the App Center crash and analytics service: starting it does nothing.
package com.microsoft.appcenter;

import android.app.Application;

public class AppCenter {

    public static void start(Application application, String appSecret, Class<?>... services) {
    }
}
