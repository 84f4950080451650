/*
 * Realm-stored pair of group and vrn strings, both "0" unless set; the empty constructor is the
 * one Realm uses to create instances.
 */
package com.alvenix.gpsmonitor.bean;

import io.realm.RealmObject;

public class ActiveSessionObject extends RealmObject {

	private String group = "0";
	private String vrn = "0";

	public ActiveSessionObject(){}

	public ActiveSessionObject(String group, String vrn) {
		this.group = group;
		this.vrn = vrn;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getVrn() {
		return vrn;
	}

	public void setVrn(String vrn) {
		this.vrn = vrn;
	}
}
