package com.alvenix.gpsmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user and as its host would: starts the manifest's launcher activity and the
 * activities it starts, types, clicks and waits for the server's answers.
 */
public class AppDriver {

    /**
     * Lets pause() reach the controller that built an activity. Entries are never removed.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    /** Starts the manifest's launcher activity, as the launcher does. */
    public static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent, so a change of launcher activity changes what every
        // test starts first.
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the activity that the given one asked for last, or returns null if it asked for none. */
    public static Activity startNext(Activity from) throws Exception {
        // Robolectric takes the intent off its list, so a second call does not start the same
        // activity again.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    private static Activity start(Intent intent) throws Exception {
        // Only explicit intents can be started here. An implicit one, such as a navigation view
        // intent, has a null component and fails.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and makes the activity visible, as a user would see
        // it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Moves the activity to the background, as leaving it does. */
    public static void pause(Activity activity) {
        // Only activities started through this class have a controller; any other gives
        // NullPointerException.
        CONTROLLERS.get(activity).pause();
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time: 20000 ms is twenty seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Volley delivers answers on the main thread, so they arrive only when the looper is
            // idled. The condition is checked after each idle and before the deadline check, so a
            // condition that already holds never times out.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Answers Yes in the dialog shown last. */
    public static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the dialog's outcome is visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sets the server in the login screen's settings dialog; user name or password must be typed. */
    public static void setServer(Activity login, String ip, int port) {
        login.findViewById(R.id.btn_server_settings).performClick();
        // The newest dialog is taken as the settings dialog, so no other dialog may open between
        // the click and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip_ipdialog)).setText(ip);
        ((EditText) dialog.findViewById(R.id.et_port_ipdialog)).setText(String.valueOf(port));
        // An invalid IP or port keeps the dialog open and shows a toast; this helper does not
        // check which happened.
        dialog.findViewById(R.id.btn_save_ipdialog).performClick();
    }

    /** Types the credentials and clicks Login; returns the home screen, or null if none opens. */
    public static Activity login(Activity login, String user, String password) throws Exception {
        type(login, R.id.et_username_login, user);
        type(login, R.id.et_password_login, password);
        login.findViewById(R.id.btn_login).performClick();
        try {
            // The wait ends when the loading overlay hides or the login screen finishes.
            waitFor("the login answer", () -> login.findViewById(R.id.rl_loading_login).getVisibility() != View.VISIBLE || login.isFinishing());
        } catch (AssertionError e) {
            // A timeout counts as no home screen, not as a test failure.
            return null;
        }
        // Gives null if login started nothing, for example after refused credentials.
        return startNext(login);
    }

    /**
     * Starts the app against the server on this machine and logs in; returns the home screen once
     * it shows the first vehicle.
     */
    public static Activity startAndLogin(int port, String user, String password) throws Exception {
        Activity login = launch();
        // The user name is typed first because the server settings button refuses to open without
        // it.
        type(login, R.id.et_username_login, user);
        setServer(login, "127.0.0.1", port);
        Activity home = login(login, user, password);
        // A refused login gives null here and fails, so callers always get a loaded home screen.
        showsVehicle(home);
        return home;
    }

    /** Opens the tab and waits until it has its data, as a user who looks at it does. */
    public static void openTab(Activity home, int tab) throws InterruptedException {
        home.findViewById(tab).performClick();
        AppDriver.waitFor("the tab's data", () -> !loading(home));
    }

    private static boolean loading(Activity home) {
        // Overlays not in the current tab's layout are null and skipped.
        for (int id : new int[] {R.id.rl_loading_realtime, R.id.rl_loading_vehGroup, R.id.rl_loading_history}) {
            View overlay = home.findViewById(id);
            if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        // A dialog that is still showing also counts as loading.
        Dialog progress = ShadowDialog.getLatestDialog();
        return progress != null && progress.isShowing();
    }

    /** Waits until the Real Time tab shows a vehicle. */
    public static void showsVehicle(Activity home) throws InterruptedException {
        TextView status = home.findViewById(R.id.tv_veh_status_realtime);
        // Any text in the status field is taken to mean a vehicle is shown.
        waitFor("the vehicle's status", () -> status.length() > 0);
    }
}
