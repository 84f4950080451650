package com.alvenix.gpsmonitor.bean;

import io.realm.RealmObject;

/**
 * Realm object holding the last login answer of the server as JSON text.
 */
public class AuthenticationResponse extends RealmObject {

    /**
     * The whole answer is kept as one string; none of its fields is stored on its own.
     */
    private String response;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
