/*
 * Holds one vehicle's totals for a day: the company id as a string, the vehicle id, the driven
 * distance as a double, stop, idle, drive and overall times as strings, and counts of stops, trips
 * and alarms as longs. Values are only stored and returned, and nothing here computes one total
 * from another.
 */
package com.alvenix.gpsmonitor.bean;

/**
 * Vehicle daily summary report
 * Holds one report as an object
 */
public class VehicleDailySummaryReport {


    private String companyID;
    private int vehicleID;
    private double total_drive_distance;

    /**
     * Times are strings in whatever form the setter received.
     */
    private String total_stop_time;
    private String total_idle_time;
    private String total_drive_time;
    private long total_stops;
    private long total_trips;
    private long total_alarm;
    private String total_time;

    /**
     * Leaves the numbers at zero and the time strings and company id at null.
     */
    public VehicleDailySummaryReport() {
    }

    public VehicleDailySummaryReport(int vehicleID, double mileage) {

    }


    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }


    public double getTotal_drive_distance() {
        return total_drive_distance;
    }

    public void setTotal_drive_distance(double total_drive_distance) {
        this.total_drive_distance = total_drive_distance;
    }

    public String getTotal_stop_time() {
        return total_stop_time;
    }

    public void setTotal_stop_time(String total_stop_time) {
        this.total_stop_time = total_stop_time;
    }

    public String getTotal_idle_time() {
        return total_idle_time;
    }

    public void setTotal_idle_time(String total_idle_time) {
        this.total_idle_time = total_idle_time;
    }

    public String getTotal_drive_time() {
        return total_drive_time;
    }

    public void setTotal_drive_time(String total_drive_time) {
        this.total_drive_time = total_drive_time;
    }

    public long getTotal_stops() {
        return total_stops;
    }

    public void setTotal_stops(long total_stops) {
        this.total_stops = total_stops;
    }

    public long getTotal_trips() {
        return total_trips;
    }

    public void setTotal_trips(long total_trips) {
        this.total_trips = total_trips;
    }

    public long getTotal_alarm() {
        return total_alarm;
    }

    public void setTotal_alarm(long total_alarm) {
        this.total_alarm = total_alarm;
    }

    /**
     * Returned as set; it is not derived from the stop, idle and drive times.
     */
    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getCompanyID() {
        return companyID;
    }

    /**
     * The company id stays a string even though vehicleID is an int.
     */
    public void setCompanyID(String company_id) {
        this.companyID = company_id;
    }


}
