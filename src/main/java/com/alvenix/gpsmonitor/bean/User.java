/*
 * Realm-stored account record: the primary key on userName means saving the same name again
 * overwrites one record instead of adding a second, and the flags record whether the user is
 * logged in and wants the password kept.
 */
package com.alvenix.gpsmonitor.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm object for a user who logged in on this device, keyed by user name.
 */
public class User extends RealmObject {

    @PrimaryKey
    private String userName;
    private String password;
    private boolean loggedIn;
    private boolean rememberMe;

    /**
     * Realm needs a public no-argument constructor to build managed objects.
     */
    public User() {
    }

    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
}
