/*
 * Carries one vehicle's full current state: ids, device id, record and GPS times, status, speed,
 * bearing, mileage, alarms, coordinates, location and two extra fields. Every value, numeric ones
 * included, is kept as a String, so readers must parse speed, angle or coordinates themselves.
 * Fields start as null except vehAngle, which starts as "0", and dev_status and wh_id, which start
 * empty.
 */
package com.alvenix.gpsmonitor.bean;

/**
 * Bean Class of vehicles containing all details
 */
public class VehicleComplete {

	// vehicle id
	private String vehId;
	// vehicle registration number
	private String vehname;
	// server id
	private String vehCompanyID;
	// imei number
	private String vehDeviceID;
	// record date and time
	private String vehRecDT;
	// GPS date and time
	private String vehGPSDT;

	// vehicle driving status
	private String vehStatus;

	// vehicle driving status with extra details
	private String vehDetailStatus;

	// vehicle speed
	private String vehSpeed;

	// vehicle bearing angle
	private String vehAngle = "0";

	// vehicle mileage
	private String vehMileage;

	// current alarm
	private String vehAlarm;

	/**
	 * Kept apart from vehAlarm; setting one never changes the other.
	 */
	private String vehSrvAlarm;

	// latitude of current location of vehicle
	private String vehLat;
	// longitude of current location of vehicle
	private String vehLong;
	// current location of vehicle
	private String vehLocation;

	// extra
	private String dev_status = "";
	/**
	 * Both extras start as the empty string rather than null, so a method call on them before any
	 * setter runs does not hit null.
	 */
	private String wh_id = "";

	public String getVehSrvAlarm() {
		return vehSrvAlarm;
	}

	public void setVehSrvAlarm(String vehSrvAlarm) {
		this.vehSrvAlarm = vehSrvAlarm;
	}

	public String getVehId() {
		return vehId;
	}

	public void setVehId(String vehId) {
		this.vehId = vehId;
	}

	public String getVehname() {
		return vehname;
	}

	public void setVehname(String vehname) {
		this.vehname = vehname;
	}

	public String getVehCompanyID() {
		return vehCompanyID;
	}

	public void setVehCompanyID(String vehCompanyID) {
		this.vehCompanyID = vehCompanyID;
	}

	public String getVehDeviceID() {
		return vehDeviceID;
	}

	public void setVehDeviceID(String vehDeviceID) {
		this.vehDeviceID = vehDeviceID;
	}

	public String getVehRecDT() {
		return vehRecDT;
	}

	public void setVehRecDT(String vehRecDT) {
		this.vehRecDT = vehRecDT;
	}

	public String getVehGPSDT() {
		return vehGPSDT;
	}

	public void setVehGPSDT(String vehGPSDT) {
		this.vehGPSDT = vehGPSDT;
	}

	/**
	 * The status is stored as given, and nothing here limits it to known values.
	 */
	public String getVehStatus() {
		return vehStatus;
	}

	public void setVehStatus(String vehStatus) {
		this.vehStatus = vehStatus;
	}

	public String getVehDetailStatus() {
		return vehDetailStatus;
	}

	public void setVehDetailStatus(String vehDetailStatus) {
		this.vehDetailStatus = vehDetailStatus;
	}

	public String getVehSpeed() {
		return vehSpeed;
	}

	public void setVehSpeed(String vehSpeed) {
		this.vehSpeed = vehSpeed;
	}

	/**
	 * Returns "0" until setVehAngle is called, so a fresh object parses as a bearing of zero.
	 */
	public String getVehAngle() {
		return vehAngle;
	}

	/**
	 * Passing null replaces the "0" default with null.
	 */
	public void setVehAngle(String vehAngle) {
		this.vehAngle = vehAngle;
	}

	public String getVehMileage() {
		return vehMileage;
	}

	public void setVehMileage(String vehMileage) {
		this.vehMileage = vehMileage;
	}

	public String getVehAlarm() {
		return vehAlarm;
	}

	public void setVehAlarm(String vehAlarm) {
		this.vehAlarm = vehAlarm;
	}

	/**
	 * Latitude and longitude stay in whatever string form the setter received, and nothing here
	 * checks their range or format.
	 */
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

	public String getDev_status() {
		return dev_status;
	}

	/**
	 * A null argument overwrites the empty default with null.
	 */
	public void setDev_status(String dev_status) {
		this.dev_status = dev_status;
	}

	public String getWh_id() {
		return wh_id;
	}

	public void setWh_id(String wh_id) {
		this.wh_id = wh_id;
	}



}
