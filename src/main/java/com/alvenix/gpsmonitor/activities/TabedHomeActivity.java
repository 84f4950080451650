/*
 * Hosts the main screen, where five tab views swap fragments into one container and the chosen tab
 * gets the primary color. onCreate opens Realm, finds the tab views, sets the colors and then
 * shows the real-time tab. The action bar logo comes from a local mapping when one exists for the
 * server, or else is downloaded on a background thread. currentTab keeps a tab that is already
 * shown from being rebuilt. The Realm instance lives from onCreate to onDestroy, and both
 * saveSession on each pause and signOutUser write through it. Leaving needs two back presses
 * within two seconds, tracked by a flag that a worker thread sets.
 */
package com.alvenix.gpsmonitor.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.bean.ActiveSessionObject;
import com.alvenix.gpsmonitor.bean.User;
import com.alvenix.gpsmonitor.fragments.AlarmsFragment;
import com.alvenix.gpsmonitor.fragments.DailyReportFragment;
import com.alvenix.gpsmonitor.fragments.HistoryFragment;
import com.alvenix.gpsmonitor.fragments.RealTimeFragment;
import com.alvenix.gpsmonitor.fragments.VehGroupFragment;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.ImageLoadListner;
import com.alvenix.gpsmonitor.util.LogoMapper;
import com.alvenix.gpsmonitor.util.MyImageLoader;
import com.alvenix.gpsmonitor.util.Session;
import com.alvenix.gpsmonitor.util.ToastHelper;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.realm.Realm;

import java.util.HashMap;

public class TabedHomeActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy, so saveSession and signOutUser only work between
     * those two calls.
     */
    Realm realm;

    /**
     * Tab header views whose backgrounds updateSelected recolors; findViews must fill them before
     * any updateSelected call, or it throws a NullPointerException.
     */
    View tab_realtime;
    View tab_veh_group;
    View tab_alarm;
    View tab_history;
    View tab_report;

    int color_default;
    int color_selected;
    /**
     * Tab now shown: 1 real-time, 2 vehicle group, 3 alarms, 4 history, 5 reports. It starts at 0,
     * so the first openRealTime always passes its check and adds a fragment.
     */
    int currentTab = 0;

    /**
     * Volatile because the countdown thread writes it while onBackPressed reads it on the UI
     * thread.
     */
    volatile boolean exitCountDownStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCenter.start(getApplication(), "<APP_CENTER_SECRET>",
                Analytics.class, Crashes.class);

        setContentView(R.layout.activity_tabed_home);


        // Order matters: openRealTime calls updateSelected, which needs the views from findViews
        // and the colors from initComponents.
        realm = Realm.getDefaultInstance();
        findViews();
        initComponents();
        openRealTime();
        // getSupportActionBar returns null when the theme has no action bar; the catch absorbs the
        // resulting NullPointerException, so the screen still opens.
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);


            getSupportActionBar().setDisplayUseLogoEnabled(true);



        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // A known server gets its bundled logo at once. Any other server's logo is fetched on a
        // new thread so the network call does not block the UI thread.
        if (LogoMapper.isLogoEmbeded(DataBank.SERVER_IP)) {
            showLogoInActionBar();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchLogoFromServer();
                }
            }).start();
        }




    }

    private void fetchLogoFromServer() {

        // The URL is built from the stored server address with a fixed port 8080 and the path
        // serverlogo/logo.png.
        new MyImageLoader("http://" + DataBank.SERVER_IP + ":8080/serverlogo/logo.png",
                new ImageLoadListner() {
                    @Override
                    public void onLoadCompleted(final Bitmap bmp) {

                        // Views may only be changed on the UI thread, so setting the downloaded
                        // bitmap as the logo is posted through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getSupportActionBar().setLogo(new BitmapDrawable(getResources(), bmp));
                                    makeTitleEmpty();
                                }catch (Exception e){
                                    Log.e("Load Logo",e.getMessage());
                                }
                            }
                        });


                    }

                    // Load errors are ignored, so the action bar keeps its default title and no
                    // logo.
                    @Override
                    public void onLoadError(String description) {
                    }
                });

    }

    private void showLogoInActionBar() {
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Log.e("Server URL",DataBank.SERVER_IP);
            // Uses the drawable that LogoMapper maps to this server, then blanks the title so the
            // logo stands alone.
            getSupportActionBar().setIcon(LogoMapper.getLogo(DataBank.SERVER_IP));
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            makeTitleEmpty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void makeTitleEmpty(){
        try {
            // The title and subtitle are set to a single space so only the logo is visible.
            getSupportActionBar().setTitle(" ");
            getSupportActionBar().setSubtitle(" ");
        }catch (Exception e){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_home_tabed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the logout item is handled here; every other item goes to the superclass.
        if (id == R.id.action_logout_tabed) {
            logoutUser();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        setColors();
    }

    private void setColors() {
        // Tabs that are not selected are transparent, so they show whatever lies behind them.
        color_default = Color.TRANSPARENT;
        // The two-argument getColor exists only from API 23, so older devices use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color_selected = getResources().getColor(R.color.colorPrimary, null);
        } else {
            color_selected = getResources().getColor(R.color.colorPrimary);
        }

    }

    private void findViews() {
        tab_realtime = findViewById(R.id.tab_RealTime);
        tab_veh_group = findViewById(R.id.tab_VehicleGroup);
        tab_alarm = findViewById(R.id.tab_Alarms);
        tab_history = findViewById(R.id.tab_History);
        tab_report = findViewById(R.id.tab_Reports);

    }

    private void updateTitle(String title) {

        try {
            // Puts a fixed app name in the title and the given text in the subtitle.
            getSupportActionBar().setTitle("GPSMonitor");
            getSupportActionBar().setSubtitle(title);
        }catch (Exception e){

        }
    }

    /**
     * The numbers follow currentTab's numbering. Exactly one tab gets the selected color and the
     * other four become transparent; any other value leaves every background unchanged.
     */
    private void updateSelected(int order) {
        switch (order) {
            case 1:

                tab_realtime.setBackgroundColor(color_selected);
                tab_veh_group.setBackgroundColor(color_default);
                tab_alarm.setBackgroundColor(color_default);
                tab_history.setBackgroundColor(color_default);
                tab_report.setBackgroundColor(color_default);
            break;
            case 2:
                tab_realtime.setBackgroundColor(color_default);
                tab_alarm.setBackgroundColor(color_default);
                tab_history.setBackgroundColor(color_default);
                tab_veh_group.setBackgroundColor(color_selected);
                tab_report.setBackgroundColor(color_default);
                break;
            case 3:
                tab_realtime.setBackgroundColor(color_default);
                tab_alarm.setBackgroundColor(color_selected);
                tab_history.setBackgroundColor(color_default);
                tab_veh_group.setBackgroundColor(color_default);
                tab_report.setBackgroundColor(color_default);
                break;
            case 4:
                tab_realtime.setBackgroundColor(color_default);
                tab_alarm.setBackgroundColor(color_default);
                tab_history.setBackgroundColor(color_selected);
                tab_veh_group.setBackgroundColor(color_default);
                tab_report.setBackgroundColor(color_default);
                break;
            case 5:
                tab_realtime.setBackgroundColor(color_default);
                tab_alarm.setBackgroundColor(color_default);
                tab_history.setBackgroundColor(color_default);
                tab_veh_group.setBackgroundColor(color_default);
                tab_report.setBackgroundColor(color_selected);
                break;
        }
    }

    /**
     * openRealTime leaves the highlight to the private openRealTime, which sets it only when
     * switching. The other handlers highlight after the call, even when their tab was already
     * shown.
     */
    public void openRealTime(View view) {
        openRealTime();
    }

    public void openAlarms(View view) {
        openAlarms();
        updateSelected(3);
    }

    public void openHistory(View view) {
        openHistory();
        updateSelected(4);
    }

    public void openReports(View view) {
        openReports();
        updateSelected(5);
    }

    public void openVehicleGroup(View view) {
        openVehicleGroup();
        updateSelected(2);
    }

    /**
     * replace removes whatever fragment is in the container. The check means tapping the current
     * tab again does not rebuild it or lose its state.
     */
    private void openRealTime() {
        if (currentTab != 1) {
            currentTab = 1;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_container_home_tabs, new RealTimeFragment()).commit();
            updateSelected(1);
        }
    }

    private void openAlarms() {
        if (currentTab != 3) {
            currentTab = 3;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_container_home_tabs, new AlarmsFragment()).commit();
        }
    }

    private void openHistory() {
        if (currentTab != 4) {
            currentTab = 4;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_container_home_tabs, new HistoryFragment()).commit();
        }
    }

    private void openReports() {
        if (currentTab != 5) {
            currentTab = 5;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_container_home_tabs, new DailyReportFragment()).commit();
        }
    }

    private void openVehicleGroup() {
        if (currentTab != 2) {
            currentTab = 2;
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_container_home_tabs, new VehGroupFragment()).commit();
        }
    }

    /**
     * Asks for confirmation first; only Yes signs out, and No just closes the dialog.
     */
    private void logoutUser() {
        AlertDialog.Builder dialog;
        // getDrawable with a theme argument exists only from API 21, so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Log Out")
                    .setIcon(getResources().getDrawable(R.drawable.ic_logout_256_black, null))
                    .setMessage("Do You Really want to sign out from application?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            signOutUser();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        } else {
            dialog = new AlertDialog.Builder(this)
                    .setTitle("Log Out")
                    .setIcon(getResources().getDrawable(R.drawable.ic_logout_256_black))
                    .setMessage("Do You Really want to sign out from application?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            signOutUser();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        }
        dialog.show();
    }

    private void signOutUser() {
        User user = DataBank.getUser();
        // The user is marked logged out and persisted first, so the stored state no longer shows a
        // logged-in user once the login screen opens. Without remember-me the password is not kept.
        realm.beginTransaction();
        user.setLoggedIn(false);
        realm.copyToRealmOrUpdate(user.isRememberMe() ? user : new User(user.getUserName(), ""));
        realm.commitTransaction();


        // The stored session objects are cleared and a single one built from "0","0" is written,
        // so exactly one record remains after logout.
        ActiveSessionObject obj = new ActiveSessionObject("0","0");

        realm.beginTransaction();
        realm.clear(ActiveSessionObject.class);
        realm.copyToRealm(obj);
        realm.commitTransaction();

        // Clears the in-memory cache and selections so the next login does not see this user's
        // vehicles or groups.
        DataBank.setVehicles(new HashMap<>());
        DataBank.setGroups(null);
        DataBank.setAuthenticationResponse("");
        DataBank.setSelectedGroup(0);
        DataBank.setSelectedVehiclePosition(0);
        Session.disposeSession();
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing after starting the login screen removes this activity from the back stack, so
        // Back cannot return to the tabs.
        finish();
    }


    @Override
    public void onBackPressed() {
        // The first press starts the two-second window and shows a hint; a second press while the
        // flag is set goes to the default back handling and leaves.
        if (exitCountDownStarted) {
            super.onBackPressed();
        } else {
            startCountDown();
            ToastHelper.show(this, "tap again to exit");
        }
    }

    // A second back press within two seconds exits the activity.
    private void startCountDown() {

        // Sleeps on its own thread so the UI thread is not blocked. The flag is cleared after 2000
        // ms or on interrupt, so a later single press starts a new window.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    exitCountDownStarted = true;
                    Thread.sleep(2000);
                    exitCountDownStarted = false;
                } catch (InterruptedException e) {
                    exitCountDownStarted = false;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, so the active group and its session persist even if the process is
        // killed afterwards.
        saveSession();

    }

    private void saveSession() {
        // Stores the active group together with the session kept for that group. Clearing first
        // keeps exactly one ActiveSessionObject record in Realm.
        ActiveSessionObject obj = new ActiveSessionObject(Session.getActiveGroup(), Session.getSession(Session.getActiveGroup()));

        realm.beginTransaction();
        realm.clear(ActiveSessionObject.class);
        realm.copyToRealm(obj);
        realm.commitTransaction();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate, so no Realm work may run after this point.
        realm.close();
    }


    private void showCrecentHelpDialog(){
        // Builds a plain dialog from the dialog layout and shows it with no further setup.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog);



        dialog.show();
    }
}
