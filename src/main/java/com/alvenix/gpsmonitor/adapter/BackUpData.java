/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.alvenix.gpsmonitor.adapter;

public class BackUpData {

}
