/*
 * Realm-stored vehicle record with an integer id, a name, a group name and an integer company id.
 * No primary key is declared, so Realm does not reject two records with the same id.
 */
package com.alvenix.gpsmonitor.bean;

import io.realm.RealmObject;

public class Vehicle extends RealmObject {
    private int vehID;
    private String groupName;
    private String vehName;
    private int vehCompanyID;


    /**
     * Arguments come in the order id, name, group, company id, which differs from the field order.
     */
    public Vehicle(int vehID, String vehName, String groupName, int vehCompanyID) {
        this.vehID = vehID;
        this.groupName = groupName;
        this.vehName = vehName;
        this.vehCompanyID = vehCompanyID;
    }

    /**
     * Realm needs this empty constructor to build instances.
     */
    public Vehicle() {
    }

    public int getVehID() {
        return vehID;
    }

    public void setVehID(int vehID) {
        this.vehID = vehID;
    }

    public String getVehName() {
        return vehName;
    }

    public void setVehName(String vehName) {
        this.vehName = vehName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getVehCompanyID() {
        return vehCompanyID;
    }

    public void setVehCompanyID(int vehCompanyID) {
        this.vehCompanyID = vehCompanyID;
    }

}
