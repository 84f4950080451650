/*
 * Realm object holding one server URL, which is its primary key, so no two records can share a
 * URL.
 */
package com.alvenix.gpsmonitor.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ServerSetting extends RealmObject {


    @PrimaryKey
    private String serverURL;

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }
}
