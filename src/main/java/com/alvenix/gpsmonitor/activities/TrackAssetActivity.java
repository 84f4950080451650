/*
 * Reads the vehicle held in DataBank.TrakingVehicle, passes its coordinates to whichever app
 * handles the google.navigation scheme, and finishes at once, showing no screen of its own; the
 * field must be set before this activity starts.
 */
package com.alvenix.gpsmonitor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alvenix.gpsmonitor.bean.VehicleComplete;
import com.alvenix.gpsmonitor.util.DataBank;

/**
 * Opens directions to the vehicle being tracked, then closes.
 */
public class TrackAssetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VehicleComplete vehicle = DataBank.TrakingVehicle;
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + vehicle.getVehLat() + "," + vehicle.getVehLong())));
        finish();
    }
}
