/*
 * Exercises the Real Time tab, which the home screen shows right after login, as user demo. logIn
 * keeps the home activity and the RealTimeFragment from the tab container. click and menu idle the
 * main looper after acting so posted work runs before assertions, and choose changes a spinner,
 * then waits until the status line names the expected vehicle. Command buttons open PIN dialogs
 * that sendPin fills and submits. callServer changes a vehicle's state through the service's HTTP
 * API from outside the app, so a refresh or the periodic update must pick the change up. In the
 * service's data, LEA-1011 moves at 42 KM/H on Mall Road, and PIN 1234 is accepted.
 */
package com.alvenix.gpsmonitor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alvenix.gpsmonitor.AppDriver;
import com.alvenix.gpsmonitor.AppTest;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.activities.TrackAssetActivity;
import com.alvenix.gpsmonitor.util.DataBank;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.Duration;

/** The Real Time tab. */
public class RealTimeJobsTest extends AppTest {

    private Activity home;
    private RealTimeFragment realTime;

    @Before
    public void logIn() throws Exception {
        home = AppDriver.startAndLogin(8080, "demo", "demo123");
        // Casting right after login relies on the Real Time fragment being the one in the tab
        // container.
        realTime = (RealTimeFragment) home.getFragmentManager().findFragmentById(R.id.ll_container_home_tabs);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(home).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinner, int position, String vehicle) throws InterruptedException {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
        // The selection loads asynchronously, so the wait ends when the status line contains the
        // vehicle's plate.
        AppDriver.waitFor(vehicle, () -> text(R.id.tv_veh_status_realtime).contains(vehicle));
    }

    /** Sends a PIN in the command dialog shown last. */
    private static Dialog sendPin(String pin, int pinField, int send) {
        // Only the dialog shown most recently is found, so the command dialog must be the newest;
        // it is returned so callers can check its error text or whether it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(pinField)).setText(pin);
        dialog.findViewById(send).performClick();
        return dialog;
    }

    /** Runs a command as another client of the service would. */
    private static void callServer(String call) throws Exception {
        // The response is never read; opening and closing the stream is enough to send the GET to
        // port 8080, the port logIn used.
        new URL("http://127.0.0.1:8080/gpsmonitor-webservice/users/" + call).openStream().close();
    }

    @Test
    public void chosenVehicleShowsItsStatusAndRefreshes() throws Exception {
        assertEquals("City Fleet", ((Spinner) home.findViewById(R.id.spinner_group_realtime)).getSelectedItem());
        assertTrue(text(R.id.tv_veh_status_realtime).endsWith(" LEA-1011 - Moving - 42.0 KM/H - Mall Road, Lahore"));
        // The speedometer shows the speed without decimals and with two spaces before the unit,
        // while the status line shows 42.0.
        assertEquals("42  KM/H", text(R.id.tv_speedoMeter_realTime));
        assertEquals("Moving", text(R.id.tv_eng_status_realTime));
        assertEquals(new PorterDuffColorFilter(home.getColor(R.color.green), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) home.findViewById(R.id.iv_engine_status)).getColorFilter());
        assertEquals("ImMobilize", text(R.id.tv_immoblizer));
        assertEquals("Arm", text(R.id.tv_arm_status_realTime));
        assertEquals("LEA-1011", realTime.locationMarker.getTitle());
        // A delta of 0 demands the exact longitude.
        assertEquals(74.3587, realTime.locationMarker.getPosition().longitude, 0);

        // Arming through the service changes nothing on screen until the refresh; the label then
        // flips from Arm to DisArm.
        callServer("services/demo,demo123,101,358240051111011,wh7,arm,1234");
        menu(R.id.action_refresh_tabed);
        AppDriver.waitFor("the refreshed armed state", () -> text(R.id.tv_arm_status_realTime).equals("DisArm"));
        callServer("services/demo,demo123,101,358240051111011,wh7,disarm,1234");
        // No refresh is requested this time, so this wait passes only if waitFor allows longer
        // than the automatic refresh period.
        AppDriver.waitFor("the refresh every 15 s", () -> text(R.id.tv_arm_status_realTime).equals("Arm"));

        choose(R.id.spinner_vrn_realtime, 1, "LEB-2022");
        assertEquals("Parked", text(R.id.tv_eng_status_realTime));
        // Group position 1 starts on TRK-3033 and lists TRK-4044 second.
        choose(R.id.spinner_group_realtime, 1, "TRK-3033");
        assertEquals("TRK-4044", ((Spinner) home.findViewById(R.id.spinner_vrn_realtime)).getItemAtPosition(1));
    }

    @Test
    public void mapControlsSwitchTypeTrafficAndCommandsPanel() throws Exception {
        GoogleMap map = realTime.mMap;
        // Choosing one map type hides its button and shows the other type's button.
        click(R.id.iv_sat);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_terrain).getVisibility());
        click(R.id.iv_terrain);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_sat).getVisibility());

        // The menu item toggles traffic on the map and in the shared DataBank.trafficEnabled flag;
        // the switch in the panel can turn it back on.
        menu(R.id.action_traffic_realTime);
        assertTrue(map.isTrafficEnabled());
        assertTrue(DataBank.trafficEnabled);
        menu(R.id.action_traffic_realTime);
        assertFalse(map.isTrafficEnabled());
        ((Switch) home.findViewById(R.id.switch_showTrafic_realtime)).setChecked(true);
        assertTrue(map.isTrafficEnabled());

        click(R.id.ll_toggleBtn_realTime);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_menu_commands_realTime).getVisibility());
        click(R.id.ll_toggleBtn_realTime);
        assertEquals(View.GONE, home.findViewById(R.id.ll_menu_commands_realTime).getVisibility());
    }

    @Test
    public void immobilizeAndActivateNeedTheRightPin() throws Exception {
        click(R.id.ll_toggleBtn_realTime);
        click(R.id.btn_ll_imMob_off_realTime);
        // A two-digit PIN is refused in the dialog with an error, and the dialog stays open; a
        // well-formed but wrong PIN is sent and answered with a toast.
        Dialog dialog = sendPin("12", R.id.et_pin_dialog, R.id.btn_send_immob_dialog);
        assertEquals("Invalid Pin", ((EditText) dialog.findViewById(R.id.et_pin_dialog)).getError().toString());
        assertTrue(dialog.isShowing());
        sendPin("9999", R.id.et_pin_dialog, R.id.btn_send_immob_dialog);
        assertToast("Please Enter Correct E-Pin");

        click(R.id.btn_ll_imMob_off_realTime);
        sendPin("1234", R.id.et_pin_dialog, R.id.btn_send_immob_dialog);
        assertToast("Immobilization Command Sent");
        // Two seconds of simulated time pass, after which the countdown text must be a whole
        // number strictly between 20 and 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int secondsLeft = Integer.parseInt(text(R.id.tv_immoblizer));
        assertTrue(secondsLeft > 20 && secondsLeft < 30);

        menu(R.id.action_refresh_tabed);
        AppDriver.waitFor("the immobilized vehicle", () -> text(R.id.tv_immoblizer).equals("Activate"));
        click(R.id.btn_ll_imMob_off_realTime);
        sendPin("1234", R.id.et_pin_dialog, R.id.btn_send_immob_dialog);
        assertToast("Activation Command Sent");

        // The service refuses commands for TRK-3033 even with a well-formed PIN, answering with a
        // toast.
        choose(R.id.spinner_group_realtime, 1, "TRK-3033");
        click(R.id.btn_ll_imMob_off_realTime);
        sendPin("5555", R.id.et_pin_dialog, R.id.btn_send_immob_dialog);
        assertToast("Sorry! Your request can not be processed please apply the service first");
    }

    @Test
    public void leavingTheTabStopsTheCountdown() throws Exception {
        // The vehicle is immobilized through the service first, so the button offers Activate
        // after the refresh.
        callServer("command/demo,demo123,101,immobilizeron,1234");
        menu(R.id.action_refresh_tabed);
        AppDriver.waitFor("the immobilized vehicle", () -> text(R.id.tv_immoblizer).equals("Activate"));
        click(R.id.ll_toggleBtn_realTime);
        click(R.id.btn_ll_imMob_off_realTime);
        sendPin("1234", R.id.et_pin_dialog, R.id.btn_send_immob_dialog);
        assertToast("Activation Command Sent");
        AppDriver.openTab(home, R.id.tab_Reports);
        // After leaving the tab, 31 s of simulated time outlasts the countdown seen above; with no
        // assertion, the test passes if nothing the countdown posted throws once the tab is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    @Test
    public void locationCommandIsSentAfterConfirming() throws Exception {
        click(R.id.ll_toggleBtn_realTime);
        // The command is sent only after the confirmation dialog is accepted.
        click(R.id.btn_ll_location_realTime);
        assertEquals("Send Location Command?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppDriver.yes();
        assertToast("Location Command Sent Successfully");
    }

    @Test
    public void armAndDisarmFlipTheButtonWithTheRightPin() throws Exception {
        click(R.id.ll_toggleBtn_realTime);
        click(R.id.btn_ll_armDisarmCommand_realTime);
        // A wrong PIN gives an error toast and leaves the label at Arm; the right PIN flips it to
        // DisArm and back.
        sendPin("0000", R.id.et_pin_arm_dialog, R.id.btn_send_command_dialog);
        assertToast("Error Occured");
        assertEquals("Arm", text(R.id.tv_arm_status_realTime));

        click(R.id.btn_ll_armDisarmCommand_realTime);
        sendPin("1234", R.id.et_pin_arm_dialog, R.id.btn_send_command_dialog);
        assertToast("Command Sent Successfully");
        assertEquals("DisArm", text(R.id.tv_arm_status_realTime));
        click(R.id.btn_ll_armDisarmCommand_realTime);
        sendPin("1234", R.id.et_pin_arm_dialog, R.id.btn_send_command_dialog);
        AppDriver.waitFor("the disarmed vehicle", () -> text(R.id.tv_arm_status_realTime).equals("Arm"));
    }

    @Test
    public void tappingTheMarkerOffersDirectionsToTheVehicle() throws Exception {
        // The marker listener is called directly rather than through a map tap.
        realTime.onMarkerClick(realTime.locationMarker);
        assertEquals("Do you want to get directions to LEA-1011 ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        AppDriver.yes();
        // Accepting starts TrackAssetActivity, which starts a navigation intent to LEA-1011's
        // coordinates (the longitude matches the marker above) and finishes itself.
        Activity track = AppDriver.startNext(home);
        assertTrue(track instanceof TrackAssetActivity);
        Intent directions = shadowOf(track).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("google.navigation:q=31.5204,74.3587", directions.getDataString());
        assertTrue(track.isFinishing());
    }

    @Test
    public void serviceDownIsReported() throws Exception {
        // Stopping the server before a manual refresh makes the request fail.
        server.stop();
        menu(R.id.action_refresh_tabed);
        assertToast("Connection to server failed");
    }
}
