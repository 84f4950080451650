/*
 * Exercises the History and Reports tabs as user demo, who is logged in fresh before every test by
 * logIn. History tests change the span, group or vehicle spinners and press the play, pause and
 * stop buttons. They then read HistoryFragment's vehHistory, runningIndex and isPlaying fields and
 * its map camera directly, and confirm every reload by the History is Updated toast through
 * historyUpdated. Report tests wait for tv_message to read Report is Updated, or for a known
 * total, then compare the formatted totals. The server-down test stops the inherited server and
 * expects the failure toast and zeroed totals.
 */
package com.alvenix.gpsmonitor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvenix.gpsmonitor.AppDriver;
import com.alvenix.gpsmonitor.AppTest;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.bean.VehicleUpdate;
import com.alvenix.gpsmonitor.util.BitmapMemoryCache;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The History and Reports tabs. */
public class HistoryAndReportsJobsTest extends AppTest {

    private Activity home;

    @Before
    public void logIn() throws Exception {
        home = AppDriver.startAndLogin(8080, "demo", "demo123");
    }

    /**
     * Returns Object so each caller casts to the fragment class it expects; a different fragment
     * in the container gives ClassCastException.
     */
    private Object openTab(int tab) throws InterruptedException {
        AppDriver.openTab(home, tab);
        return home.getFragmentManager().findFragmentById(R.id.ll_container_home_tabs);
    }

    private void choose(int spinner, int position) {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    private boolean visible(int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void historyUpdated() throws InterruptedException {
        assertToast("History is Updated");
        // Clearing toasts after each check means the next historyUpdated needs a new toast rather
        // than matching this one.
        ShadowToast.reset();
    }

    private static boolean cameraAt(HistoryFragment history, String lat, String lng) {
        LatLng target = history.mMap.getCameraPosition().target;
        // Both sides are parsed from decimal strings and compared with exact double equality, so
        // the camera must sit on the very point given; a null target reads as false.
        return target != null && target.latitude == Double.parseDouble(lat) && target.longitude == Double.parseDouble(lng);
    }

    @Test
    public void historyOfTheChosenSpanIsDrawnInTimeOrder() throws Exception {
        HistoryFragment history = (HistoryFragment) openTab(R.id.tab_History);
        historyUpdated();
        assertEquals(4, history.vehHistory.size());
        // compareTo must be strictly negative for each neighbouring pair, so equal or out-of-order
        // timestamps fail.
        for (int i = 1; i < history.vehHistory.size(); i++) {
            assertTrue(history.vehHistory.get(i - 1).getTimeStamp().compareTo(history.vehHistory.get(i).getTimeStamp()) < 0);
        }
        assertEquals("Gulberg, Lahore", history.vehHistory.get(0).getVehLocation());
        // BitmapMemoryCache is looked up by asset path; the wait passes once both marker images
        // used by this history are cached.
        AppDriver.waitFor("the markers' images kept by their paths", () -> BitmapMemoryCache.contains("idle/idle135.png")
                && BitmapMemoryCache.contains("alarm/alarm45.png"));

        // In the service's data, the starting span, position 1 and position 6 give 4, 6 and 11
        // points for this vehicle.
        choose(R.id.spinner_duration_history, 1);
        historyUpdated();
        assertEquals(6, history.vehHistory.size());
        choose(R.id.spinner_duration_history, 6);
        historyUpdated();
        assertEquals(11, history.vehHistory.size());
    }

    @Test
    public void playPauseAndStopReplayTheTrack() throws Exception {
        HistoryFragment history = (HistoryFragment) openTab(R.id.tab_History);
        historyUpdated();
        VehicleUpdate last = history.vehHistory.get(history.vehHistory.size() - 1);

        click(R.id.iv_play_history);
        assertTrue(!visible(R.id.iv_play_history) && visible(R.id.iv_pause_history) && visible(R.id.iv_stop_history));
        click(R.id.iv_pause_history);
        assertTrue(visible(R.id.iv_play_history) && !visible(R.id.iv_pause_history) && visible(R.id.iv_stop_history));
        // Stop returns runningIndex to 0, so the next play starts from the first point.
        click(R.id.iv_stop_history);
        assertTrue(visible(R.id.iv_play_history) && !visible(R.id.iv_stop_history) && history.runningIndex == 0);
        click(R.id.iv_play_history);
        // Stopping straight after play checks that stop hides pause too, since the pause step
        // above had already hidden it.
        click(R.id.iv_stop_history);
        assertTrue(visible(R.id.iv_play_history) && !visible(R.id.iv_pause_history) && !visible(R.id.iv_stop_history));

        // Left to run, the replay ends with the camera on the last point and only the play button
        // shown.
        click(R.id.iv_play_history);
        AppDriver.waitFor("the replay's end", () -> cameraAt(history, last.getVehLat(), last.getVehLong())
                && visible(R.id.iv_play_history) && !visible(R.id.iv_stop_history));
    }

    @Test
    public void choosingAnotherSpanStopsTheReplay() throws Exception {
        HistoryFragment history = (HistoryFragment) openTab(R.id.tab_History);
        historyUpdated();
        choose(R.id.spinner_duration_history, 6);
        historyUpdated();
        click(R.id.iv_play_history);
        // Changing the span mid-replay must stop the replay.
        choose(R.id.spinner_duration_history, 0);
        historyUpdated();
        // Idling runs replay steps already posted to the main looper, so the final state is read
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(R.id.iv_play_history) && !visible(R.id.iv_stop_history) && !history.isPlaying);
    }

    @Test
    public void emptyHistoryShowsTheLastPositionAndCannotBePlayed() throws Exception {
        HistoryFragment history = (HistoryFragment) openTab(R.id.tab_History);
        historyUpdated();
        // Group position 1 has two points for its first vehicle and none for TRK-4044 at vehicle
        // position 1, whose camera then goes to its last known position instead.
        choose(R.id.spinner_group_history, 1);
        historyUpdated();
        assertEquals(2, history.vehHistory.size());
        choose(R.id.spinner_vrn_history, 1);
        historyUpdated();
        assertEquals(0, history.vehHistory.size());
        AppDriver.waitFor("TRK-4044's last position", () -> cameraAt(history, "31.3900", "74.2200"));

        // Play with no points gives a toast and leaves the play button shown.
        click(R.id.iv_play_history);
        assertToast("No History Available");
        assertTrue(visible(R.id.iv_play_history));
    }

    @Test
    public void reportOfTheChosenPeriodIsShown() throws Exception {
        openTab(R.id.tab_Reports);
        AppDriver.waitFor("the daily report", () -> text(R.id.tv_message).equals("Report is Updated"));
        assertEquals("84.6 KM", text(R.id.tv_total_distance));
        // Times read HH:MM:SS, and they add up: drive 03:10:00 plus stop 19:55:00 plus idle
        // 00:55:00 makes the 24:00:00 total.
        assertEquals("24:00:00", text(R.id.tv_total_time));
        assertEquals("03:10:00", text(R.id.tv_total_drive_time));
        assertEquals("19:55:00", text(R.id.tv_total_stop_time_report));
        assertEquals("00:55:00", text(R.id.tv_total_idletime_report));
        assertEquals("6", text(R.id.tv_total_trips_report));
        assertEquals("2", text(R.id.tv_total_alarms_report));

        // Period position 2 is the monthly report and vehicle position 1 is LEB-2022; each change
        // is awaited through its distinct distance.
        choose(R.id.spinner_Reports_heding, 2);
        AppDriver.waitFor("the monthly report", () -> text(R.id.tv_total_distance).equals("2240.8 KM"));
        assertEquals("161", text(R.id.tv_total_trips_report));
        choose(R.id.spinner_vrn_report, 1);
        AppDriver.waitFor("LEB-2022's monthly report", () -> text(R.id.tv_total_distance).equals("701.9 KM"));
    }

    @Test
    public void serviceDownIsReportedAndReportsShowZeros() throws Exception {
        openTab(R.id.tab_Reports);
        AppDriver.waitFor("the daily report", () -> text(R.id.tv_message).equals("Report is Updated"));
        server.stop();
        // With the server down, changing the period still redraws the totals, as zeros in the same
        // formats: 0.0 KM, 00:00:00 and 0.
        choose(R.id.spinner_Reports_heding, 1);
        assertToast("Connection to server failed");
        assertEquals("0.0 KM", text(R.id.tv_total_distance));
        assertEquals("00:00:00", text(R.id.tv_total_drive_time));
        assertEquals("0", text(R.id.tv_total_alarms_report));

        // Reset so the History tab must raise its own failure toast.
        ShadowToast.reset();
        openTab(R.id.tab_History);
        assertToast("Connection to server failed");
    }
}
