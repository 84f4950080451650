package com.alvenix.gpsmonitor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The group chosen last and, for each group, the position of the vehicle chosen in it.
 */
public class Session {

    private static String activeGroup;
    /**
     * One entry per group. Choosing again in a group overwrites its entry, and that group becomes
     * the active one.
     */
    private static Map<String, String> sessions = new HashMap<String, String>();

    public static void putData(String group, String vrn) {
        activeGroup = group;
        sessions.put(group, vrn);
    }

    public static String getActiveGroup() {
        return activeGroup;
    }

    public static String getSession(String group) {
        return sessions.get(group);
    }

    /**
     * True from the first putData until disposeSession. The state is static, so it lasts only as
     * long as the process.
     */
    public static boolean isSessionMaintained() {
        return activeGroup != null;
    }

    public static void disposeSession() {
        activeGroup = null;
        sessions.clear();
    }
}
