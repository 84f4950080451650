/*
 * Robolectric tests of the home screen, each logging in through AppDriver against the test server
 * on port 8080: tab switching and highlighting, the server's logo, logout, and restoring the
 * chosen group and vehicle after a simulated restart. newProcess clears static state between the
 * two halves of a test while the Realm store keeps its records, which lets the second start see
 * what the first one saved.
 */
package com.alvenix.gpsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvenix.gpsmonitor.activities.LoginActivity;
import com.alvenix.gpsmonitor.bean.User;
import com.alvenix.gpsmonitor.fragments.AlarmsFragment;
import com.alvenix.gpsmonitor.fragments.DailyReportFragment;
import com.alvenix.gpsmonitor.fragments.HistoryFragment;
import com.alvenix.gpsmonitor.fragments.RealTimeFragment;
import com.alvenix.gpsmonitor.fragments.VehGroupFragment;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen. */
public class HomeJobsTest extends AppTest {

    /**
     * Reads the tab shown in the home screen's tab container through the framework fragment
     * manager.
     */
    static Object shownTab(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.ll_container_home_tabs);
    }

    /**
     * Each tab's background must be a ColorDrawable: colorPrimary for the selected tab, colour 0
     * for every other.
     */
    private static void assertHighlighted(Activity home, int selected) {
        for (int tab : new int[] {R.id.tab_RealTime, R.id.tab_VehicleGroup, R.id.tab_Alarms, R.id.tab_History, R.id.tab_Reports}) {
            int color = ((ColorDrawable) home.findViewById(tab).getBackground()).getColor();
            assertEquals(tab == selected ? home.getColor(R.color.colorPrimary) : 0, color);
        }
    }

    @Test
    public void tabsOpenTheirScreensHighlightedUnderTheServersLogo() throws Exception {
        Activity home = AppDriver.startAndLogin(8080, "demo", "demo123");
        assertTrue(shownTab(home) instanceof RealTimeFragment);
        assertHighlighted(home, R.id.tab_RealTime);

        // Ends on Real Time so the loop also checks going back to the first tab; each step waits
        // for the tab's data before asserting.
        Object[][] tabs = {{R.id.tab_VehicleGroup, VehGroupFragment.class}, {R.id.tab_Alarms, AlarmsFragment.class},
                {R.id.tab_History, HistoryFragment.class}, {R.id.tab_Reports, DailyReportFragment.class},
                {R.id.tab_RealTime, RealTimeFragment.class}};
        for (Object[] tab : tabs) {
            AppDriver.openTab(home, (Integer) tab[0]);
            assertEquals(tab[1], shownTab(home).getClass());
            assertHighlighted(home, (Integer) tab[0]);
        }

        // The logo arrives asynchronously, so the whole window's view tree is searched until it
        // shows up.
        AppDriver.waitFor("the server's logo in the action bar", () -> showsServerLogo(home.getWindow().getDecorView()));
    }

    /** Whether the view, or a view in it, shows the server stand-in's 64-pixel logo. */
    private static boolean showsServerLogo(View view) {
        // A bitmap 64 pixels wide sets the server's logo apart from other images in the window.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == 64;
        }
        // A view that is not a group skips the loop and returns false; groups are searched depth
        // first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsServerLogo(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logoutReturnsToLoginAndTheNextStartStaysThere() throws Exception {
        Activity home = AppDriver.startAndLogin(8080, "demo", "demo123");
        shadowOf(home).clickMenuItem(R.id.action_logout_tabed);
        assertEquals("Log Out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        AppDriver.yes();
        assertTrue(home.isFinishing());
        assertTrue(AppDriver.startNext(home) instanceof LoginActivity);
        // No stored user may still be flagged as logged in.
        assertNull(Realm.getDefaultInstance().where(User.class).equalTo("loggedIn", true).findFirst());
        // Without remember-me the password is not kept once the user logged out.
        assertEquals("", Realm.getDefaultInstance().where(User.class).findFirst().getPassword());

        // Only static state is cleared; with no logged-in user in the store, the launcher activity
        // stays open and starts nothing.
        newProcess();
        Activity login = AppDriver.launch();
        assertFalse(login.isFinishing());
        assertNull(AppDriver.startNext(login));
    }

    @Test
    public void chosenGroupAndVehicleAreChosenAgainOnTheNextStart() throws Exception {
        Activity home = AppDriver.startAndLogin(8080, "demo", "demo123");
        Spinner group = home.findViewById(R.id.spinner_group_realtime);
        // Position 1 is the second group; its first vehicle is TRK-3033 and its second is
        // TRK-4044, so the later checks all refer to that group.
        group.setSelection(1);
        Spinner vehicle = home.findViewById(R.id.spinner_vrn_realtime);
        AppDriver.waitFor("the group's vehicles", () -> "TRK-3033".equals(vehicle.getItemAtPosition(0)));
        vehicle.setSelection(1);
        TextView status = home.findViewById(R.id.tv_veh_status_realtime);
        AppDriver.waitFor("the chosen vehicle", () -> status.getText().toString().contains("TRK-4044"));
        // Pausing mirrors leaving the screen before the restart below.
        AppDriver.pause(home);

        newProcess();
        // The stored login makes the launcher activity start home at once, and startNext picks
        // that up.
        Activity again = AppDriver.startNext(AppDriver.launch());
        AppDriver.showsVehicle(again);
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinner_group_realtime)).getSelectedItemPosition());
        assertEquals("TRK-4044", ((Spinner) again.findViewById(R.id.spinner_vrn_realtime)).getSelectedItem());
        // The report tab opens on the vehicle chosen in Real Time.
        AppDriver.openTab(again, R.id.tab_Reports);
        assertEquals("TRK-4044", ((Spinner) again.findViewById(R.id.spinner_vrn_report)).getSelectedItem());
    }
}
