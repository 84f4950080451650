/*
 * Plain data holder filled through its setters; only the vehicle name, time, vehicle status and
 * alarm name can be read back, while ID, coordinates and angle have setters only.
 */
package com.alvenix.gpsmonitor.bean;

/**
 * One alarm of a vehicle as the server lists it.
 */
public class Alarm {

    /**
     * Every value but the angle is kept as a String, so no format is checked when an alarm is
     * built.
     */
    private String vehName;
    private String alarmDateTime;
    private String vehStatus;
    private String alarmName;
    private String alarmID;
    private String latitude;
    private String longitude;
    /**
     * Whole-number angle, unlike the coordinates, which stay as strings.
     */
    private int angle;

    public String getVehName() {
        return vehName;
    }

    public void setVehName(String vehName) {
        this.vehName = vehName;
    }

    public String getAlarmDateTime() {
        return alarmDateTime;
    }

    public void setAlarmDateTime(String alarmDateTime) {
        this.alarmDateTime = alarmDateTime;
    }

    public String getVehStatus() {
        return vehStatus;
    }

    public void setVehStatus(String vehStatus) {
        this.vehStatus = vehStatus;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public void setAlarmID(String alarmID) {
        this.alarmID = alarmID;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
}
