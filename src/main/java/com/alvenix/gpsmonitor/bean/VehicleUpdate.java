/*
 * Holds one vehicle position update: numeric latitude and longitide, string vehLat and vehLong,
 * plus id, company id, location, alarm, angle, status and a timestamp. The double and string
 * coordinate pairs are separate fields, so setting one pair leaves the other as it was.
 */
package com.alvenix.gpsmonitor.bean;

/**
 * Holds a single vehicle update
 */
public class VehicleUpdate {

	private double longitide;
	private double latitude;
	private String vehID;
	private String vehCompanyID;
	private String vehLat;
	private String vehLong;
	private String vehLocation;
	private String vehAlarm;
	private String vehAngle;
	private String vehStatus;

	/**
	 * The timestamp is a plain string, and no format is checked here.
	 */
	private String timeStamp;

	public double getLongitide() {
		return longitide;
	}

	public void setLongitide(double longitide) {
		this.longitide = longitide;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getVehID() {
		return vehID;
	}

	public void setVehID(String vehID) {
		this.vehID = vehID;
	}

	public String getVehCompanyID() {
		return vehCompanyID;
	}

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

	/**
	 * Joins fields with commas in the order vehID, vehID, vehLocation, vehLat, vehLong, vehAngle,
	 * and null fields print as "null". The double coordinates, company id, alarm, status and
	 * timestamp are left out.
	 */
	@Override
	public String toString() {
		return vehID + "," + vehID + "," + vehLocation + "," + vehLat + ","
				+ vehLong + "," + vehAngle;
	}
}
