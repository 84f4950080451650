/*
 * Drives the Vehicle Group and Alarms tabs end to end. Each test logs in through AppDriver against
 * the service on port 8080, opens a tab, and waits with AppDriver.waitFor for a visible sign that
 * the background answer arrived before asserting. Expected vehicles, alarm names and counts come
 * from the service's data for users demo and quiet. Row checks build views straight from the list
 * adapters: text reads a row's TextView, and icon reads the drawable resource id Robolectric
 * recorded for an ImageView, so images are compared by resource. Failure cases stop the inherited
 * server field and expect the Connection to server failed toast.
 */
package com.alvenix.gpsmonitor.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvenix.gpsmonitor.AppDriver;
import com.alvenix.gpsmonitor.AppTest;
import com.alvenix.gpsmonitor.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Vehicle Group and Alarms tabs. */
public class GroupAndAlarmsJobsTest extends AppTest {

    /**
     * Returns the home activity rather than the tab's fragment; callers look up the fragment or
     * views themselves.
     */
    private static Activity openTab(String user, String password, int tab) throws Exception {
        Activity home = AppDriver.startAndLogin(8080, user, password);
        AppDriver.openTab(home, tab);
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenGroupShowsAMarkerForEachVehicleAndTheirCount() throws Exception {
        Activity home = openTab("demo", "demo123", R.id.tab_VehicleGroup);
        // The tab's fragment sits in the shared tab container, which lets the test read its
        // veh_markers list directly.
        VehGroupFragment group = (VehGroupFragment) home.getFragmentManager().findFragmentById(R.id.ll_container_home_tabs);
        TextView count = home.findViewById(R.id.tv_veh_count_vehGroup);
        AppDriver.waitFor("the City Fleet", () -> count.getText().toString().equals("2"));
        assertEquals("LEA-1011", group.veh_markers.get(0).getTitle());
        assertEquals("LEB-2022", group.veh_markers.get(1).getTitle());

        ((Spinner) home.findViewById(R.id.spinner_group_vehgroup)).setSelection(1);
        // The count is 2 for both groups, so it cannot show the switch; the wait watches the first
        // marker's title instead, and the size and count are checked after it.
        AppDriver.waitFor("the Trucks", () -> "TRK-3033".equals(group.veh_markers.get(0).getTitle()));
        assertEquals(2, group.veh_markers.size());
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void activeAndClearedAlarmsAreListedByVehicle() throws Exception {
        Activity home = openTab("demo", "demo123", R.id.tab_Alarms);
        // The empty-list text turns GONE once alarms are shown, which marks the answer's arrival.
        AppDriver.waitFor("the active alarms", () -> home.findViewById(R.id.tv_empty_alarmsfragment).getVisibility() == View.GONE);
        ExpandableListView list = home.findViewById(R.id.exlv_alarms);
        ExpandableListAdapter alarms = list.getExpandableListAdapter();
        assertEquals(3, alarms.getGroupCount());
        // Expected children per group in adapter order: LEA-1011 has two alarms, and LEB-2022 and
        // TRK-3033 have one each.
        int[] perVehicle = {2, 1, 1};
        String[] vehicles = {"LEA-1011", "LEB-2022", "TRK-3033"};
        for (int i = 0; i < 3; i++) {
            // A null convertView asks the adapter for a fresh row on each call, with the list as
            // parent.
            assertEquals(vehicles[i], text(alarms.getGroupView(i, false, null, list), R.id.tv_header_lv_head));
            assertEquals(perVehicle[i], alarms.getChildrenCount(i));
        }
        View header = alarms.getGroupView(0, false, null, list);
        assertEquals("Over Speed", text(header, R.id.tv_alarm_lv_head_group));
        assertEquals(R.drawable.alarmoverspeed, icon(header, R.id.iv_status_lvHead));
        assertEquals(R.drawable.greencar, icon(header, R.id.iv_car_status_head_group));
        // Group 0 has two children, so child index 1 is its last one, matching isLastChild true.
        View older = alarms.getChildView(0, 1, true, null, list);
        assertEquals("Door Open", text(older, R.id.tv_alarm_lv_item));
        assertEquals("Idle", text(older, R.id.tv_status_lv_item));
        assertEquals(R.drawable.alarmdooropen, icon(older, R.id.iv_status_lvItem));
        assertEquals(R.drawable.bluecar, icon(older, R.id.iv_car_status_lv_item));

        home.findViewById(R.id.btn_cleared_alarms).performClick();
        // The cleared-alarms views appear only after this click's switch takes effect, so the wait
        // checks for null before reading visibility.
        AppDriver.waitFor("the cleared alarms", () -> home.findViewById(R.id.tv_empty_clr_alarmsfragment) != null
                && home.findViewById(R.id.tv_empty_clr_alarmsfragment).getVisibility() == View.GONE);
        ExpandableListView cleared = home.findViewById(R.id.exlv_clr_alarms);
        assertEquals(3, cleared.getExpandableListAdapter().getGroupCount());
        View geofence = cleared.getExpandableListAdapter().getGroupView(0, false, null, cleared);
        assertEquals("Geofence In", text(geofence, R.id.tv_alarm_lv_head_group));
        assertEquals(R.drawable.alarmgeofenceinout, icon(geofence, R.id.iv_status_lvHead));
    }

    @Test
    public void userWithoutAlarmsKeepsTheEmptyText() throws Exception {
        Activity home = openTab("quiet", "quiet123", R.id.tab_Alarms);
        ExpandableListView list = home.findViewById(R.id.exlv_alarms);
        // User quiet has no alarms, so no list view changes; the wait ends instead when the newest
        // dialog shown closes, which is taken as the answer having arrived.
        AppDriver.waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_empty_alarmsfragment).getVisibility());
    }

    /** Each tab asks and is left before the refused call's answer lands; the answers are dropped. */
    @Test
    public void answersArrivingAfterLeavingATabAreDropped() throws Exception {
        Activity home = AppDriver.startAndLogin(8080, "demo", "demo123");
        FragmentManager tabs = home.getFragmentManager();
        // Stopping the server first makes every request from here on fail.
        server.stop();
        shadowOf(home).clickMenuItem(R.id.action_refresh_tabed);
        // Each click leaves the previous view, in the order Alarms, its cleared list, Vehicle
        // Group, Reports and back to Real Time; the 300 ms sleep gives each background call time
        // to run before its view goes.
        for (int next : new int[] {R.id.tab_Alarms, R.id.btn_cleared_alarms, R.id.tab_VehicleGroup, R.id.tab_Reports, R.id.tab_RealTime}) {
            Thread.sleep(300);
            home.findViewById(next).performClick();
            // Flushing both the activity's manager and the current tab's child fragment manager
            // makes each switch, nested fragments included, happen now instead of on a later
            // looper pass, so the next findViewById sees the new tab.
            tabs.executePendingTransactions();
            tabs.findFragmentById(R.id.ll_container_home_tabs).getChildFragmentManager().executePendingTransactions();
        }
        Thread.sleep(300);
        // Idling runs every answer still queued on the main looper; besides the toast, the test
        // passes only if running them here throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertToast("Connection to server failed");
    }

    @Test
    public void serviceDownIsReportedOnBothTabs() throws Exception {
        Activity home = AppDriver.startAndLogin(8080, "demo", "demo123");
        server.stop();
        // Each tab is opened straight after the stop, and toasts are reset between tabs so the
        // second check cannot pass on the first tab's toast.
        for (int tab : new int[] {R.id.tab_Alarms, R.id.tab_VehicleGroup}) {
            home.findViewById(tab).performClick();
            assertToast("Connection to server failed");
            ShadowToast.reset();
        }
    }
}
