package com.alvenix.gpsmonitor.bean;

/**
 * Holds one recorded vehicle position together with its alarm info
 */
public class VehicleHistoryReplayInfo {
    /**
     * All values, coordinates and angle included, are held as strings and must be parsed by the
     * caller.
     */
    private String vehID;
    private String vehLat;
    private String vehLong;
    private String vehCompanyID;
    private String vehLocation;
    private String vehAlarm;
    private String vehAngle;
    private String vehStatus;

    /**
     *
     * @param vehID Vehicle ID
     * @param vehCompanyID Company ID of Vehicle
     * @param vehLat Latitude of location
     * @param vehLong Longitude of location
     * @param vehLocation Vehicle location
     * @param vehAlarm alarm of vehicle at given time
     * @param vehAngle bearing angle
     * @param vehStatus status of vehicle when recorded
     */
    public VehicleHistoryReplayInfo(String vehID,String vehCompanyID, String vehLat, String vehLong, String vehLocation, String vehAlarm, String vehAngle,
                                    String vehStatus) {
        // Note that the company id is the second argument, before the coordinates, which differs
        // from the field order.
        this.vehID = vehID;
        // Going through the setter gives the same result as a direct assignment, since the setter
        // only stores the value.
        setVehCompanyID(vehCompanyID);
        this.vehLat = vehLat;
        this.vehLong = vehLong;
        this.vehLocation = vehLocation;
        this.vehAlarm = vehAlarm;
        this.vehAngle = vehAngle;
        this.vehStatus = vehStatus;
    }

    public String getVehID() {
        return vehID;
    }

    public void setVehID(String vehID) {
        this.vehID = vehID;
    }
    /*
     * @return vehCompanyID Company ID of vehicle
     */
    public String getVehCompanyID() {
        return vehCompanyID;
    }

    /**
     * @param vehCompanyID Company ID
     */
    public void setVehCompanyID(String vehCompanyID) {
        this.vehCompanyID = vehCompanyID;
    }

    public String getVehLat() {
        return vehLat;
    }

    public void setVehLat(String vehLat) {
        this.vehLat = vehLat;
    }

    public String getVehLong() {
        return vehLong;
    }

    public void setVehLong(String vehLong) {
        this.vehLong = vehLong;
    }

    public String getVehLocation() {
        return vehLocation;
    }

    public void setVehLocation(String vehLocation) {
        this.vehLocation = vehLocation;
    }

    public String getVehAlarm() {
        return vehAlarm;
    }

    public void setVehAlarm(String vehAlarm) {
        this.vehAlarm = vehAlarm;
    }

    public String getVehAngle() {
        return vehAngle;
    }

    public void setVehAngle(String vehAngle) {
        this.vehAngle = vehAngle;
    }

    public String getVehStatus() {
        return vehStatus;
    }

    public void setVehStatus(String vehStatus) {
        this.vehStatus = vehStatus;
    }

}
