/*
 * Login screen that restores saved state from Realm, sends a user who is already marked logged in
 * straight to the home tabs, and otherwise signs in against a server whose IP and port the user
 * sets. Realm holds the single server setting, the past users shown as autocomplete suggestions,
 * and the last authentication response. The server address is built from IP and port in
 * saveSettings and parsed back out in showInputDialog and checkIPSettings. A successful login is
 * written to both DataBank and Realm before TabedHomeActivity opens. In onCreate, findViews must
 * run before loadHistory and checkIPSettings, because those two touch the bound views.
 */
package com.alvenix.gpsmonitor.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvenix.gpsmonitor.AppController;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.bean.ActiveSessionObject;
import com.alvenix.gpsmonitor.bean.AuthenticationResponse;
import com.alvenix.gpsmonitor.bean.ServerSetting;
import com.alvenix.gpsmonitor.bean.User;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.ImageLoadListner;
import com.alvenix.gpsmonitor.util.LogoMapper;
import com.alvenix.gpsmonitor.util.MyImageLoader;
import com.alvenix.gpsmonitor.util.NetworkProvider;
import com.alvenix.gpsmonitor.util.Session;
import com.alvenix.gpsmonitor.util.ToastHelper;

import io.realm.Realm;

import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    RelativeLayout rl_loading;
    AutoCompleteTextView et_username;
    EditText et_password;
    private ImageView iv_companyLogo;
    private CheckBox checkRememberMe;
    Realm realm;
    List<User> previousUsers;
    private String userName;
    private String password;
    private ServerSetting serverSetting;
    String[] userNames;
    ArrayAdapter<String> userNamesAdapter;
    private Dialog dialogIpSetting = null;
    Button btn_save, btn_cancel;
    EditText et_ip, et_port;
    /**
     * Volatile because the countdown thread writes this flag while onBackPressed reads it on the
     * UI thread.
     */
    private volatile boolean exitCountDownStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        serverSetting = null;
        realm = Realm.getDefaultInstance();
        // The preference flag ensures the shortcut broadcast is sent once per app data lifetime;
        // the flag is set only after addShortcut returns.
        if (!getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).getBoolean(Utils.IS_ICON_CREATED,
                false)) {
            addShortcut();
            getSharedPreferences(Utils.APP_PREFERENCE, MODE_PRIVATE).edit()
                    .putBoolean(Utils.IS_ICON_CREATED, true).apply();
        }
        // checkIfAlreadyLogedIn may call finish, but onCreate still runs the remaining steps
        // afterwards.
        loadSession();
        checkIfAlreadyLogedIn();
        findViews();
        refreshSettings();
        loadHistory();
        checkIPSettings();
    }

    private void loadSession() {
        try {
            // When no session is stored, findFirst yields null, and the exception raised on the
            // next line is caught so startup continues.
            ActiveSessionObject activeSession = realm.where(ActiveSessionObject.class).findFirst();
            Session.putData(activeSession.getGroup(), activeSession.getVrn());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * userNames is filled index for index from previousUsers, and populateUserInfo relies on that
     * alignment to map a picked name back to its User.
     */
    private void loadHistory() {
        previousUsers = realm.where(User.class).findAll();
        userNames = new String[previousUsers.size()];
        for (int i = 0; i < previousUsers.size(); i++) {
            User tmpUser = previousUsers.get(i);
            userNames[i] = tmpUser.getUserName();
        }
        userNamesAdapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, userNames);
        // Suggestions appear only after two characters are typed.
        et_username.setThreshold(2);
        et_username.setAdapter(userNamesAdapter);
        et_username
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long l) {
                        populateUserInfo(""
                                + adapterView.getItemAtPosition(i));
                    }

                });

    }

    /**
     * Uses a linear search that stops at the first equal name. If nothing matches, index stays -1,
     * and the resulting get failure is caught and only printed.
     */
    private void populateUserInfo(String selected) {
        int index = -1;
        for (int i = 0; i < userNames.length; i++) {
            if (selected.equals(userNames[i])) {
                index = i;
                break;
            }
        }
        try {
            User tmp = previousUsers.get(index);
            // The password field is filled only for users saved with remember-me checked.
            if (tmp.isRememberMe()) {
                et_password.setText(tmp.getPassword());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores DataBank from the user flagged loggedIn and from the stored authentication
     * response, then opens home. This assumes a response row exists whenever such a user exists.
     */
    private void checkIfAlreadyLogedIn() {
        User user = realm.where(User.class).equalTo("loggedIn", true).findFirst();
        AuthenticationResponse authenticationResponse = realm.where(AuthenticationResponse.class).findFirst();
        if (user != null) {
            DataBank.setUser(user);
            DataBank.setAuthenticationResponse(authenticationResponse.getResponse());
            gotoHome();
        }
    }

    /**
     * serverSetting stays null until an IP and port have been saved, and loginClicked refuses to
     * log in while it is null.
     */
    private void refreshSettings() {
        serverSetting = realm.where(ServerSetting.class).findFirst();
        if (serverSetting != null) {
            DataBank.setServerUrl(serverSetting.getServerURL());
        }
    }

    private void findViews() {
        rl_loading = (RelativeLayout) findViewById(R.id.rl_loading_login);
        et_username = (AutoCompleteTextView) findViewById(R.id.et_username_login);
        et_password = (EditText) findViewById(R.id.et_password_login);
        iv_companyLogo = (ImageView) findViewById(R.id.iv_companyLogo);
        checkRememberMe = (CheckBox) findViewById(R.id.cb_rememberMe_login);
    }

    private void hideActionBar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception ex) {

        }
    }

    /**
     * Called When Login Clicked
     *
     * @param view
     */
    public void loginClicked(View view) {

        if (serverSetting == null) {
            ToastHelper.show(this, "Kindly Configure Server IP/Port First");
            return;
        }
        if (validUsernameAndPassword()) {
            performLogin();
        }

    }

    /**
     * An empty username fails the check. A password must be at least three characters: "ab" fails
     * and "abc" passes.
     */
    private boolean validUsernameAndPassword() {
        String userName = et_username.getText().toString();
        String pwd = et_password.getText().toString();
        if (userName.length() == 0) {
            et_username.setError("Invalid UserName");
            Snackbar.make(findViewById(android.R.id.content), "Username is Invalid", Snackbar.LENGTH_LONG).show();
            et_username.requestFocus();
            return false;
        } else if (pwd.length() <= 2) {
            et_password.setError("Invalid Password");
            et_password.requestFocus();
            Snackbar.make(findViewById(android.R.id.content), "Password is Invalid", Snackbar.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public void setIpServer(View view) {
        // The dialog opens when either field has text and is refused only when both are empty.
        if (et_username.getText().toString().equals("") && et_password.getText().toString().equals("")) {
            ToastHelper.show(this, "Enter UserName and Password");
        } else {
            showInputDialog();
            dialogIpSetting.show();
        }

    }

    private void showInputDialog() {
        // The dialog and its listeners are built once and reused. The field refill below runs on
        // every open.
        if (dialogIpSetting == null) {
            dialogIpSetting = new Dialog(this);
            dialogIpSetting.setContentView(R.layout.dialog_ip_settings);
            dialogIpSetting.setTitle("IP/Domain Setting");
            try {
                dialogIpSetting.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            btn_save = (Button) dialogIpSetting.findViewById(R.id.btn_save_ipdialog);
            btn_cancel = (Button) dialogIpSetting.findViewById(R.id.btn_cancel_ipdialog);
            et_ip = (EditText) dialogIpSetting.findViewById(R.id.et_ip_ipdialog);
            et_port = (EditText) dialogIpSetting.findViewById(R.id.et_port_ipdialog);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Settings are saved and the dialog closed only when both fields are
                    // non-empty; otherwise a toast appears and the dialog stays open.
                    if (validateInput(et_ip.getText().toString(), et_port.getText().toString())) {
                        saveSettings(et_ip.getText().toString(), et_port.getText().toString());
                        dialogIpSetting.dismiss();
                    }

                }
            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogIpSetting.dismiss();
                }
            });
        }

        if (serverSetting != null) {
            Log.e("URL", serverSetting.getServerURL());
            String tmp = serverSetting.getServerURL();
            String url = tmp.substring(0, tmp.indexOf("/gpsmonitor-webservice")).replace("http://", "");
            url = url.substring(0, url.indexOf(":"));
            et_ip.setText(url);
            String port = serverSetting.getServerURL().substring(serverSetting.getServerURL().lastIndexOf(":") + 1, serverSetting.getServerURL().indexOf("/gpsmonitor-webservice"));
            et_port.setText(port);
            showCompanyLogo(url);
        }
    }

    /**
     * check if IP is already available.
     */
    private void checkIPSettings() {
        // This uses the same host parsing as showInputDialog, wrapped in a try so that a stored
        // URL without the expected shape does not stop startup.
        try {
            if (serverSetting != null) {
                String tmp = serverSetting.getServerURL();
                String url = tmp.substring(0, tmp.indexOf("/gpsmonitor-webservice")).replace("http://", "");
                url = url.substring(0, url.indexOf(":"));
                showCompanyLogo(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showCompanyLogo(final String ip) {
        // The IP is stored in DataBank before any branch runs, because fetchLogoFromServer builds
        // its URL from this field rather than from a parameter.
        DataBank.SERVER_IP = ip;
        try {
            if (LogoMapper.isLogoEmbeded(ip)) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    iv_companyLogo.setImageDrawable(ContextCompat.getDrawable(this, LogoMapper.getLogo(ip)));
                } else {
                    iv_companyLogo.setImageDrawable(ContextCompat.getDrawable(this, LogoMapper.getLogo(ip)));
                }
            } else {
                // When no logo is embedded for this IP, or the embedded lookup throws, the app
                // falls back to downloading the logo.
                getLogoFromServer();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            getLogoFromServer();
        }
    }

    private void getLogoFromServer() {
        // The fetch starts on its own thread. The loaded bitmap is posted back through
        // runOnUiThread, since the ImageView may only be changed on the UI thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchLogoFromServer();
            }
        });
        thread.start();
    }

    private void fetchLogoFromServer() {

        // The logo URL always uses port 8080 and a fixed path, whatever port was configured. On a
        // load error the current logo is left unchanged.
        new MyImageLoader("http://" + DataBank.SERVER_IP + ":8080/serverlogo/logo.png", new ImageLoadListner() {
            @Override
            public void onLoadCompleted(final Bitmap bmp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            iv_companyLogo.setImageBitmap(bmp);
                        } catch (Exception ex) {
                            Log.e("Load Logo", ex.getMessage());
                        }
                    }
                });


            }

            @Override
            public void onLoadError(String error) {

            }
        });
    }

    private void saveSettings(String ip, String port) {
        ServerSetting settings = new ServerSetting();
        settings.setServerURL("http://" + ip + ":" + port + "/gpsmonitor-webservice/users/");
        realm.beginTransaction();
        // Clearing before copying in the same transaction keeps exactly one ServerSetting row,
        // which findFirst then reads.
        realm.clear(ServerSetting.class);
        realm.copyToRealm(settings);
        realm.commitTransaction();
        // Reloading puts the new URL into both the serverSetting field and DataBank before the
        // logo is refreshed.
        refreshSettings();
        showCompanyLogo(ip);

    }

    private boolean validateInput(String ip, String port) {
        if (ip.length() == 0) {
            ToastHelper.show(this, "Please Provide Valid IP address");
            return false;
        }
        if (port.length() == 0) {
            ToastHelper.show(this, "Please set Valid Port");
            return false;
        }
        return true;
    }

    private void performLogin() {
        userName = et_username.getText().toString();
        password = et_password.getText().toString();

        rl_loading.setVisibility(View.VISIBLE);
        // On a non-empty response the user data is stored locally and the home screen is opened
        String URL = serverSetting.getServerURL() + "authenticate/" + Uri.encode(userName) + "," + Uri.encode(password);
        JsonObjectRequest loginRequest = new JsonObjectRequest(
                URL,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Response", response.toString());
                // An empty JSON object is treated as a known user with no devices or data. The
                // loading overlay is hidden and the user stays on this screen.
                if (response.length() == 0) {
                    rl_loading.setVisibility(View.GONE);
                    Snackbar.make(findViewById(android.R.id.content), "Could Not Found Any Device/Data Against Against User: " + userName, Snackbar.LENGTH_LONG).show();
                } else {
                    // The user and response are stored before navigating, so the next launch can
                    // skip the login through checkIfAlreadyLogedIn.
                    getUserFromResponseJson(response);
                    rl_loading.setVisibility(View.GONE);
                    gotoHome();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("ErrorResponse", error.toString());
                // The error class is detected by matching its string form. A parse error is
                // reported as bad credentials; otherwise a connectivity check decides between the
                // offline message and the server-failure message.
                if (error.toString().contains("com.android.volley.ParseError")) {
                    Snackbar.make(findViewById(android.R.id.content), "Invalid UserName or Password", Snackbar.LENGTH_LONG).show();
                } else {
                    if (!NetworkProvider.isOnline(LoginActivity.this)) {
                        Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Connection To Server Failed", Snackbar.LENGTH_LONG).show();
                    }

                }
                rl_loading.setVisibility(View.GONE);
            }

        }) {
            // IMMEDIATE priority lets the queue dispatch this request ahead of lower-priority
            // requests already waiting.
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().getRequestQueue().add(loginRequest);


    }

    /**
     * The user is upserted with the loggedIn and remember-me flags set. The stored response is
     * then replaced in a second transaction, so exactly one AuthenticationResponse row remains for
     * checkIfAlreadyLogedIn.
     */
    private void getUserFromResponseJson(JSONObject response) {
        Log.e("Login", response.toString());
        User user = new User(userName, password);
        realm.beginTransaction();
        user.setLoggedIn(true);
        user.setRememberMe(checkRememberMe.isChecked());
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        DataBank.setUser(user);
        DataBank.setAuthenticationResponse(response.toString());
        AuthenticationResponse authenticationResponse = new AuthenticationResponse();
        authenticationResponse.setResponse(response.toString());
        realm.beginTransaction();
        realm.clear(AuthenticationResponse.class);
        realm.copyToRealm(authenticationResponse);
        realm.commitTransaction();
    }


    private void gotoHome() {
        startActivity(new Intent(this, TabedHomeActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back on the home
        // screen does not return here.
        finish();
    }


    private void addShortcut() {

        //Adding shortcut for LoginActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                LoginActivity.class);

        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "GPSMonitor");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                        R.drawable.android_app_logo));

        // The shortcut install broadcast is handled by launchers that support it. The "duplicate"
        // extra set to false asks the launcher not to add a second icon.
        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        getApplicationContext().sendBroadcast(addIntent);
    }

    /**
     * These keys are used only by onCreate's shortcut-once check.
     */
    private class Utils {
        public static final String APP_PREFERENCE = "apppref";
        public static final String IS_ICON_CREATED = "icon_created";
    }

    @Override
    public void onBackPressed() {
        // A back press exits only within two seconds of a previous press. The first press starts
        // the window and shows the hint.
        if (exitCountDownStarted) {
            super.onBackPressed();
        } else {
            startCountDown();
            ToastHelper.show(this, "tap again to exit");
        }
    }

    private void startCountDown() {
        // The flag is set on the background thread, held for 2000 ms, then cleared. An interrupt
        // also clears it, so the exit window always closes.
        Thread t = new Thread(new Runnable() {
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
        });
        t.start();
    }


}
