/*
 * A process-wide static store that screens share: server base URL, logged-in user, group names,
 * vehicles per group, the last authentication response and UI choices. Getters return the stored
 * objects themselves, so a change made through one is seen everywhere.
 */
package com.alvenix.gpsmonitor.util;

import com.alvenix.gpsmonitor.bean.User;
import com.alvenix.gpsmonitor.bean.Vehicle;
import com.alvenix.gpsmonitor.bean.VehicleComplete;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataBank {

    private static String serverUrl;
    private static User user;
    /**
     * Null until setGroups is called; VehGroupFragment copies this list when its view is created.
     */
    private static List<String> groups;
    /**
     * Starts as an empty map, unlike groups, so getVehicles returns null only if setVehicles was
     * given null.
     */
    private static Map<String, List<Vehicle>> vehicles = new HashMap<String, List<Vehicle>>();
    private static String authenticationResponse;
    /**
     * Both selections start at -1, which matches no list position, until a setter changes them.
     */
    private static int selectedVehiclePosition = -1;
    private static int selectedGroup = -1;
    public static boolean trafficEnabled = false;
    public static VehicleComplete TrakingVehicle;
    /**
     * A default zoom shared across screens, separate from the fragment's own zoomLevel field.
     */
    public static float zoomLevel = 14;
    public static String SERVER_IP="";

    public static int getSelectedGroup() {
        return selectedGroup;
    }

    public static void setSelectedGroup(int selectedGroup) {
        DataBank.selectedGroup = selectedGroup;
    }

    public static int getSelectedVehiclePosition() {
        return selectedVehiclePosition;
    }

    public static void setSelectedVehiclePosition(int selectedVehiclePosition) {
        DataBank.selectedVehiclePosition = selectedVehiclePosition;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        DataBank.serverUrl = serverUrl;
    }

    public static User getUser() {
        return user;
    }

    public static void setUser(User user) {
        DataBank.user = user;
    }

    public static String getAuthenticationResponse() {
        return authenticationResponse;
    }

    public static void setAuthenticationResponse(String authenticationResponse) {
        DataBank.authenticationResponse = authenticationResponse;
    }

    public static List<String> getGroups() {
        return groups;
    }

    public static void setGroups(List<String> groups) {
        DataBank.groups = groups;
    }

    public static Map<String, List<Vehicle>> getVehicles() {
        return vehicles;
    }

    public static void setVehicles(Map<String, List<Vehicle>> vehicles) {
        DataBank.vehicles = vehicles;
    }
}
