/*
 * Robolectric tests of the login screen, most run against the test server on port 8080 set up by
 * AppTest: shortcut creation on the first start, the server settings dialog, the company logo,
 * accepted and refused logins, remembered users, skipping login for a user still logged in, and
 * the double-back exit.
 */
package com.alvenix.gpsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvenix.gpsmonitor.activities.LoginActivity;
import com.alvenix.gpsmonitor.activities.TabedHomeActivity;
import com.alvenix.gpsmonitor.bean.ServerSetting;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The login screen. */
public class LoginJobsTest extends AppTest {

    /**
     * Counts the install-shortcut broadcasts the application has sent so far in this test,
     * whatever their extras.
     */
    private static int shortcutBroadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void startOpensLoginAndOnlyTheFirstStartAddsTheShortcut() throws Exception {
        Activity login = AppDriver.launch();
        assertTrue(login instanceof LoginActivity);
        // The first launch sends exactly one; the second launch in the same test sends none, so
        // the count stays at 1.
        assertEquals(1, shortcutBroadcasts());
        AppDriver.launch();
        assertEquals(1, shortcutBroadcasts());
    }

    @Test
    public void serverSettingsAreCheckedSavedAndShownAgain() throws Exception {
        Activity login = AppDriver.launch();
        login.findViewById(R.id.btn_server_settings).performClick();
        // With both credential fields empty the dialog is refused: a toast appears and no dialog
        // opens.
        assertToast("Enter UserName and Password");
        assertNull(ShadowDialog.getLatestDialog());

        AppDriver.type(login, R.id.et_username_login, "demo");
        login.findViewById(R.id.btn_server_settings).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_save_ipdialog).performClick();
        // Validation runs in order, IP before port, and the dialog stays open after each refusal.
        assertToast("Please Provide Valid IP address");
        ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).setText("10.1.2.3");
        dialog.findViewById(R.id.btn_save_ipdialog).performClick();
        assertToast("Please set Valid Port");
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_port_ipdialog)).setText("9090");
        dialog.findViewById(R.id.btn_save_ipdialog).performClick();
        // A valid pair closes the dialog and stores one ServerSetting whose URL embeds the IP and
        // port.
        assertFalse(dialog.isShowing());

        List<ServerSetting> settings = Realm.getDefaultInstance().where(ServerSetting.class).findAll();
        assertEquals(1, settings.size());
        assertEquals("http://10.1.2.3:9090/gpsmonitor-webservice/users/", settings.get(0).getServerURL());

        ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).setText("");
        ((EditText) dialog.findViewById(R.id.et_port_ipdialog)).setText("");
        // The fields were cleared by hand, so seeing the values again proves that reopening
        // refills the same dialog from the stored setting.
        login.findViewById(R.id.btn_server_settings).performClick();
        assertEquals("10.1.2.3", ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).getText().toString());
        assertEquals("9090", ((EditText) dialog.findViewById(R.id.et_port_ipdialog)).getText().toString());
    }

    @Test
    public void companyLogoIsEmbeddedForKnownHostsAndFetchedForOthers() throws Exception {
        Activity login = AppDriver.launch();
        ImageView logo = login.findViewById(R.id.iv_companyLogo);
        Drawable placeholder = logo.getDrawable();
        AppDriver.type(login, R.id.et_username_login, "demo");
        AppDriver.setServer(login, "localhost", 8080);
        // "localhost" is in LogoMapper's table, so its drawable is set immediately, with no wait.
        assertNotSame(placeholder, logo.getDrawable());
        assertEquals(R.drawable.android_app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        AppDriver.setServer(login, "127.0.0.1", 8080);
        AppDriver.waitFor("the server's logo", () -> logo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 64);
    }

    @Test
    public void loginWithRightCredentialsOpensHome() throws Exception {
        Activity home = AppDriver.startAndLogin(8080, "demo", "demo123");
        assertTrue(home instanceof TabedHomeActivity);
    }

    /**
     * Reads a TextView's text as a plain string for comparisons.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Each call carries the user name and password encoded in its path. */
    @Test
    public void passwordWithASpaceAndAHashWorksOnEveryTab() throws Exception {
        // A space and a hash cannot appear raw in a URL path, and the hash would start a fragment,
        // so every tab's request must encode them.
        Activity home = AppDriver.startAndLogin(8080, "sam", "open sesame#7");
        // LEC-6066's speed comes without a decimal point.
        assertEquals("35  KM/H", text(home, R.id.tv_speedoMeter_realTime));

        AppDriver.openTab(home, R.id.tab_Alarms);
        ExpandableListView active = home.findViewById(R.id.exlv_alarms);
        // This user has exactly one active alarm, and later exactly one cleared alarm.
        AppDriver.waitFor("the active alarm", () -> active.getExpandableListAdapter().getGroupCount() == 1);
        // Its vehicle status, "Alarm", has no icon in the alarm mapping.
        View header = active.getExpandableListAdapter().getGroupView(0, false, null, active);
        assertNull(((ImageView) header.findViewById(R.id.iv_car_status_head_group)).getDrawable());
        View row = active.getExpandableListAdapter().getChildView(0, 0, true, null, active);
        assertNull(((ImageView) row.findViewById(R.id.iv_car_status_lv_item)).getDrawable());
        home.findViewById(R.id.btn_cleared_alarms).performClick();
        // The cleared list exists only after the child transaction commits, hence the null check
        // before reading it.
        AppDriver.waitFor("the cleared alarm", () -> home.findViewById(R.id.exlv_clr_alarms) != null
                && ((ExpandableListView) home.findViewById(R.id.exlv_clr_alarms)).getExpandableListAdapter().getGroupCount() == 1);

        AppDriver.openTab(home, R.id.tab_VehicleGroup);
        AppDriver.waitFor("the group's vehicle", () -> text(home, R.id.tv_veh_count_vehGroup).equals("1"));
        AppDriver.openTab(home, R.id.tab_Reports);
        // Reports and history signal success through text: the report through a message view, the
        // history through a toast.
        AppDriver.waitFor("the report", () -> text(home, R.id.tv_message).equals("Report is Updated"));
        AppDriver.openTab(home, R.id.tab_History);
        assertToast("History is Updated");
        // Six hours back holds a position without a GPS fix, which the history cannot read.
        ((Spinner) home.findViewById(R.id.spinner_duration_history)).setSelection(1);
        assertToast("No History Available");
        // The loading overlay must be hidden even when nothing could be shown.
        assertEquals(View.GONE, home.findViewById(R.id.rl_loading_history).getVisibility());
    }

    @Test
    public void loginIsRefusedWithTheReason() throws Exception {
        Activity login = AppDriver.launch();
        AppDriver.type(login, R.id.et_username_login, "demo");
        AppDriver.type(login, R.id.et_password_login, "demo123");
        login.findViewById(R.id.btn_login).performClick();
        // Server settings are checked before the credentials, so with none saved this toast comes
        // first.
        assertToast("Kindly Configure Server IP/Port First");

        AppDriver.setServer(login, "127.0.0.1", 8080);
        // Each refused attempt leaves the login screen with no activity started, and its toast
        // names the reason: an empty user name, a two-character password, wrong credentials, or a
        // user with no devices.
        assertNull(AppDriver.login(login, "", "demo123"));
        assertToast("Username is Invalid");
        assertNull(AppDriver.login(login, "demo", "de"));
        assertToast("Password is Invalid");
        assertNull(AppDriver.login(login, "demo", "wrong"));
        assertToast("Invalid UserName or Password");
        assertNull(AppDriver.login(login, "nocars", "nocars123"));
        assertToast("Could Not Found Any Device/Data Against Against User: nocars");

        // With the server stopped the request fails outright, and the login screen stays open for
        // another try.
        server.stop();
        assertNull(AppDriver.login(login, "demo", "demo123"));
        assertToast("Connection To Server Failed");
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedUserIsOfferedAndFillsItsPassword() throws Exception {
        Activity login = AppDriver.launch();
        AppDriver.type(login, R.id.et_username_login, "demo");
        AppDriver.setServer(login, "127.0.0.1", 8080);
        ((CheckBox) login.findViewById(R.id.cb_rememberMe_login)).setChecked(true);
        Activity home = AppDriver.login(login, "demo", "demo123");
        shadowOf(home).clickMenuItem(R.id.action_logout_tabed);
        AppDriver.yes();
        Activity again = AppDriver.startNext(home);

        AutoCompleteTextView userName = again.findViewById(R.id.et_username_login);
        assertEquals("demo", userName.getAdapter().getItem(0));
        // The item-click listener receives a parent holding the same adapter as the drop-down, as
        // a real click on the suggestion would pass.
        ListView offered = new ListView(again);
        offered.setAdapter(userName.getAdapter());
        userName.getOnItemClickListener().onItemClick(offered, null, 0, 0);
        // Picking the remembered name fills in its stored password.
        assertEquals("demo123", ((EditText) again.findViewById(R.id.et_password_login)).getText().toString());
    }

    @Test
    public void loggedInUserGoesStraightHomeOnTheNextStart() throws Exception {
        assertNotNull(AppDriver.startAndLogin(8080, "demo", "demo123"));
        // Statics are cleared but the stored logged-in user remains, so the login screen finishes
        // itself and opens home directly.
        newProcess();
        Activity login = AppDriver.launch();
        assertTrue(login.isFinishing());
        assertTrue(AppDriver.startNext(login) instanceof TabedHomeActivity);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        // The same double-back rule holds on both the login and home screens.
        for (Activity activity : new Activity[] {AppDriver.launch(), AppDriver.startAndLogin(8080, "demo", "demo123")}) {
            activity.onBackPressed();
            assertToast("tap again to exit");
            assertFalse(activity.isFinishing());
            // 200 ms keeps the second press inside the two-second window, so it finishes the
            // activity instead of warning again.
            Thread.sleep(200);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
