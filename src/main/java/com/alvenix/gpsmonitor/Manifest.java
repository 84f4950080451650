/*
 * Declares the custom permission name string used for cloud-to-device messages.
 */
package com.alvenix.gpsmonitor;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE="com.alvenix.gpsmonitor.permission.C2D_MESSAGE";
  }
}
