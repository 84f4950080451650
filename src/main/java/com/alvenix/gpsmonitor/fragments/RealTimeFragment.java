/*
 * A fragment that shows one chosen vehicle on a map in near real time and sends remote commands to
 * its device. When the view is created it loads a map of group names to vehicle lists, either by
 * parsing the stored sign-in JSON or from DataBank memory. It then restores the saved group and
 * vehicle indices from Session and fills the two spinners. Choosing a vehicle fetches its detail
 * JSON, which parseLocationResponse turns into status text, icon states, the speed readout and a
 * map marker; while the fragment is resumed a Timer repeats that fetch every 15 seconds. Command
 * buttons open PIN or confirm dialogs and send Volley string requests, and the flags
 * imMoblizerStatus and armDisarmStatus, set both by command replies and by parsed status, decide
 * which command the next tap sends.
 */
package com.alvenix.gpsmonitor.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alvenix.gpsmonitor.AppController;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.activities.TrackAssetActivity;
import com.alvenix.gpsmonitor.bean.User;
import com.alvenix.gpsmonitor.bean.Vehicle;
import com.alvenix.gpsmonitor.bean.VehicleComplete;
import com.alvenix.gpsmonitor.util.AssetHelper;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.NetworkProvider;
import com.alvenix.gpsmonitor.util.Session;
import com.alvenix.gpsmonitor.util.ToastHelper;
import com.alvenix.gpsmonitor.views.DigitalTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready callback, which supplies mMap asynchronously, and as the marker-click
 * listener registered once the map is ready.
 */
public class RealTimeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    public static String TAG = RealTimeFragment.class.getSimpleName();
    /**
     * Volley tag used only for the detail fetch queued by fetchAndShowVehicleinfo, so
     * getVehicleLocationInfo and onDestroyView can cancel those fetches; command and periodic
     * refresh requests are tagged with the fragment itself instead.
     */
    public static String TAG_LOCATION = "location_request";
    /**
     * The only marker this fragment keeps on the map; addMarker removes it before adding a new
     * one, and onMarkerClick compares clicked markers against it.
     */
    Marker locationMarker;
    String currentStatusText;
    /**
     * Starts false, so the first tap on the toggle button shows the commands panel.
     */
    boolean isCommandMenuVisible = false;
    /**
     * Stays false until addMarker has placed a marker once, so the camera-idle listener does not
     * copy the initial camera zoom into DataBank.zoomLevel before the stored zoom has been
     * applied.
     */
    boolean updateZoomLevel = false;
    /**
     * True means the device is immobilized, so the immobilizer button opens the activation (off)
     * dialog; false makes it open the immobilize (on) dialog.
     */
    boolean imMoblizerStatus = false;
    /**
     * False makes the arm/disarm button open the disarm dialog and true makes it open the arm
     * dialog; setChangeToArm sets it to true and setChangeToDisArm sets it to false.
     */
    boolean armDisarmStatus = false;
    /**
     * Cleared by both spinner listeners so that the next parsed response for the newly chosen
     * vehicle is taken as the baseline immobilizer state rather than as a change.
     */
    boolean firstRun = false;
    /**
     * Indices into veh_groups and into the chosen group's vehicle list; checkSession restores them
     * and updateSession saves them.
     */
    int activeGroup = 0;
    int activeVrn = 0;
    /**
     * Immobilizer state seen in an earlier response; a response that differs from it cancels the
     * countdown and updates the button at once.
     */
    boolean imMobPreStatus ;
    /**
     * True until the vehicle spinner reports its first selection; while it is true the group
     * spinner ignores selections, so the restored activeVrn is not reset to 0 during setup.
     */
    boolean justCreated = true;
    Spinner spinner_group, spinner_vrn;
    List<String> veh_groups;
    String[] groupArray, vrnArray;
    List<Vehicle> vehicleList;
    /**
     * Group name to the vehicles of that group, in the order of their JSON arrays; the same map is
     * handed to DataBank.
     */
    Map<String, List<Vehicle>> mapVehList;
    ArrayAdapter<String> adapter_group, adapter_vrn;
    /**
     * Latest parsed vehicle detail; the arm and disarm URLs read its device ID and wh_id, so those
     * commands need at least one completed fetch.
     */
    VehicleComplete currentVehicle;
    /**
     * Asset path of the marker icon, built in parseLocationResponse from the status and angle.
     */
    String dir_img_name;
    GoogleMap mMap;
    LatLng curent_location;
    RelativeLayout rl_loading;
    Vehicle vehicleActive;
    /**
     * Replaced by a new Timer on each start, because a cancelled Timer cannot be scheduled again.
     */
    Timer refreshTimer;
    ImageView ivSatellite, ivTerrain, iv_engine_status, iv_arm_status, iv_immoblizer, iv_additionalMenu_realTime;
    TextView tv_immoblizer, tv_veh_status, tv_arm_status_realTime, tv_eng_status_realTime;
    LinearLayout ll_toggleBtn_realTime, ll_commandsMenue, btn_ll_location_realTime, btn_ll_imMob_on_realTime, btn_ll_armDisarmCommand_realTime;
    private Menu menu;
    /**
     * Null until an immobilizer command is first accepted; calls on it are wrapped in try blocks
     * that swallow the resulting exception.
     */
    CountDownTimer myCountDownTimer;

    DigitalTextView speedoMeter;
    Switch trafficSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_real_time, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before initViews attaches listeners to them, or those fields would
        // still be null.
        findViewsbyId(view);
        // Without this the options menu callbacks never run, so the menu field that toggleTraffic
        // uses would stay null.
        setHasOptionsMenu(true);
        // initViews also creates the empty mapVehList that parseAndPopulate fills, so it has to
        // run before the data is loaded.
        initViews();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_realtime);
        // The map arrives later in onMapReady; until then mMap is null.
        mapFragment.getMapAsync(this);


        if (DataBank.getVehicles() == null || DataBank.getVehicles().size() == 0) {
            //parse the json and populate the data here
            parseAndPopulate(DataBank.getAuthenticationResponse());
            // Once parsed, the raw response is cleared; later creations find the vehicles in
            // DataBank and take the else branch.
            DataBank.setAuthenticationResponse("");
        } else {
            try {
                // Replaces the empty map created in initViews with the lists already held in
                // DataBank.
                loadMemoryData();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Order matters: checkSession sets activeGroup before populateGroupAndVrnArray uses it to
        // pick the vehicle list, and the adapters must exist before applySession selects positions
        // in them.
        checkSession();
        populateGroupAndVrnArray();
        updateSpinnerAdapters();
        applySession();

    }

    /**
     * Setting the selections leads to the spinner listeners, and the vehicle spinner's listener
     * starts the first detail fetch.
     */
    private void applySession() {
        spinner_group.setSelection(activeGroup);
        spinner_vrn.setSelection(activeVrn);
    }

    /**
     * Needs at least one group and an activeGroup within range, or veh_groups.get throws. For
     * example, with groups [A, B] and activeGroup 1 the vehicle names come from B's list, and
     * vehicleList is left pointing at that list, which getVehicleLocationInfo later indexes by
     * spinner position.
     */
    private void populateGroupAndVrnArray() {
        groupArray = new String[veh_groups.size()];
        for (int i = 0; i < veh_groups.size(); i++) {
            groupArray[i] = veh_groups.get(i);
        }

        vehicleList = mapVehList.get(veh_groups.get(activeGroup));

        vrnArray = new String[vehicleList.size()];
        for (int x = 0; x < vehicleList.size(); x++) {
            vrnArray[x] = vehicleList.get(x).getVehName();
        }
    }

    /**
     * Session keeps the active group index, plus one entry per group index holding that group's
     * vehicle index. For example, active group "2" with entry "2" set to "5" restores group 2 and
     * vehicle 5. Non-numeric values make Integer.parseInt throw NumberFormatException. With no
     * saved session, the current defaults of 0 and 0 are written.
     */
    private void checkSession() {
        if (Session.isSessionMaintained()) {
            int key = Integer.parseInt(Session.getActiveGroup());
            int currentActive = Integer.parseInt(Session.getSession("" + key));
            activeGroup = key;
            activeVrn = currentActive;
        } else updateSession();

    }

    /**
     * Stores the current vehicle index under the current group index as a string key, so each
     * group remembers its own last chosen vehicle.
     */
    private void updateSession() {
        Session.putData("" + activeGroup, "" + activeVrn);
    }

    private void loadMemoryData() {
        veh_groups = DataBank.getGroups();
        mapVehList = DataBank.getVehicles();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is kept because toggleTraffic changes the icon of item 0, so the traffic action
        // has to be the first item in this menu resource.
        getActivity().getMenuInflater().inflate(R.menu.real_time_menu, menu);
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports both of this fragment's own items as handled; any other item goes to the
        // superclass.
        boolean handled = true;
        if (item.getItemId() == R.id.action_refresh_tabed) {
            // Requires a vehicle to have been selected already, because vehicleActive stays null
            // until then.
            fetchAndShowVehicleinfo(vehicleActive.getVehID());

        } else if (item.getItemId() == R.id.action_traffic_realTime) {
            // DataBank.trafficEnabled is shared state that onMapReady and onResume apply again, so
            // the choice outlives this view.
            if (DataBank.trafficEnabled) {//disable
                DataBank.trafficEnabled = false;
                toggleTraffic(DataBank.trafficEnabled);
            } else {//enable
                DataBank.trafficEnabled = true;
                toggleTraffic(DataBank.trafficEnabled);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void initViews() {
        // Placeholder map; parseAndPopulate fills it, or loadMemoryData replaces it with the one
        // from DataBank.
        mapVehList = new HashMap<>();
        spinner_vrn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Cancelling and then calling onFinish directly puts the immobilizer label and
                // clickability back to match imMoblizerStatus. If the countdown was never started,
                // the null dereference is caught and ignored.
                firstRun = false;
                try {
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                } catch (Exception ex) {
                }

                // The first selection comes from adapter setup and applySession, and it already
                // matches the session, so only later user choices are saved.
                if (!justCreated) {
                    activeVrn = position;
                    updateSession();
                } else  justCreated = false;

                // The fetch runs for every selection, including the initial one.
                getVehicleLocationInfo(position);
            }


            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // A change of group also ends any running countdown and makes the next parse set a
                // new baseline.
                firstRun = false;
                try {
                    myCountDownTimer.cancel();
                    myCountDownTimer.onFinish();
                } catch (Exception ex) {
                }
                // Skipped during setup so the restored activeVrn survives. After setup, a new
                // group resets the vehicle index to 0, saves it, and rebuilds the vehicle spinner;
                // the fetch itself comes from the vehicle spinner's listener.
                if (!justCreated) {
                    activeGroup = position;
                    activeVrn = 0;
                    updateSession();
                    updateVrnSpinner(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        ll_toggleBtn_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCommandsMenu();
            }
        });

        ivSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until onMapReady has supplied the map.
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                // Each map-type button hides itself and shows the other one, so only the type not
                // currently set is offered.
                ivSatellite.setVisibility(View.GONE);
                ivTerrain.setVisibility(View.VISIBLE);
            }
        });

        ivTerrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                ivTerrain.setVisibility(View.GONE);
                ivSatellite.setVisibility(View.VISIBLE);
            }
        });

        btn_ll_imMob_on_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dialogs for action and show

                if (!imMoblizerStatus) {
                    // A silent location command is queued right after the dialog opens, whatever
                    // the user then enters or cancels.
                    sendImMoblizerOnCommand();
                  initiateLocationCommand(false);
                } else {
                    sendImMoblizerOffCommand();
                    initiateLocationCommand(false);
                }
            }
        });

        btn_ll_location_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a confirmation dialog first; only "Yes" sends the command, and with
                // visible result messages.
                sendLocationCommand();
            }
        });

        btn_ll_armDisarmCommand_realTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Each branch opens a PIN dialog and also queues a silent location command at once,
            // whatever the dialog outcome.
            if (!armDisarmStatus) {
                    sendDisArmCommand();
                    initiateLocationCommand(false);
                } else if (armDisarmStatus) {
                    sendArmCommand();
                    initiateLocationCommand(false);
                }
            }
        });
        // Changes the map layer without writing DataBank.trafficEnabled, so onResume brings back
        // the stored setting.
        trafficSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                toggleTraffic(isChecked);
            }
        });
    }

    /**
     * A PIN shorter than 3 characters is flagged on the field and the dialog stays open. Otherwise
     * the main arm/disarm button is made unclickable until the request's response or error handler
     * re-enables it.
     */
    private void sendArmCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_arm_disarm);
        dialog.setTitle("Send Arm Command ");
        try {
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_arm_dialog);
        LinearLayout btn_SendCommand = (LinearLayout) dialog.findViewById(R.id.btn_send_command_dialog);
        LinearLayout btn_CancelCommand = (LinearLayout) dialog.findViewById(R.id.btn_Cancel_dialog);

        btn_SendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {
                    btn_ll_armDisarmCommand_realTime.setClickable(false);
                    initiateArmCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        btn_CancelCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and then dismiss on the same dialog; dismissing a dialog that is already
                // closed has no further effect.
                dialog.cancel();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Same dialog layout and PIN rule as sendArmCommand, but the send button starts the disarm
     * request.
     */
    private void sendDisArmCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_arm_disarm);
        dialog.setTitle("Send DisArm Command ");
        try {
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_arm_dialog);
        LinearLayout btn_SendCommand = (LinearLayout) dialog.findViewById(R.id.btn_send_command_dialog);
        LinearLayout btn_CancelCommand = (LinearLayout) dialog.findViewById(R.id.btn_Cancel_dialog);

        btn_SendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {
                    btn_ll_armDisarmCommand_realTime.setClickable(false);
                    initiateDisArmCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        btn_CancelCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The URL path is a comma-separated list: user name, password, vehicle ID, device ID, wh_id,
     * the word disarm, and the PIN. Only the user name and password are URI-encoded. A reply of
     * "false" is an error and "Command Successfully saved" (either compared without regard to
     * case) is success; any other reply is shown as it stands.
     */
    private void initiateDisArmCommand(String pin_code) {
        User user = DataBank.getUser();
        String URL = DataBank.getServerUrl() + "services/" + Uri.encode(user.getUserName()) + "," + Uri.encode(user.getPassword()) + "," + vehicleActive.getVehID() + "," + currentVehicle.getVehDeviceID() + "," + currentVehicle.getWh_id() + ",disarm," + pin_code;

        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("false")) {
                    ToastHelper.show(getContext(), "Error Occured");
                } else if (response.equalsIgnoreCase("Command Successfully saved")) {
                    ToastHelper.show(getContext(), "Command Sent Successfully");
                    // setChangeToArm then sets the flag back to true and the label to "Arm", so
                    // the next tap opens the arm dialog.
                    armDisarmStatus = false;
                    setChangeToArm();
                } else {
                    ToastHelper.show(getContext(), response);
                }
                // Re-enabled for every reply text, and also in the error handler, so the button
                // cannot stay locked after a request finishes.
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        // Tagging with the fragment lets onDestroyView's cancelPendingRequests(this) drop the
        // request along with the others.
        AppController.getInstance().getRequestQueue().add(request).setTag(this);
    }

    /**
     * Same URL layout as initiateDisArmCommand with the word arm. After success, setChangeToDisArm
     * leaves the flag false and the label "DisArm", so the next tap opens the disarm dialog.
     */
    private void initiateArmCommand(String pin_code) {
        User user = DataBank.getUser();
        String URL = DataBank.getServerUrl() + "services/" + Uri.encode(user.getUserName()) + "," + Uri.encode(user.getPassword()) + "," + vehicleActive.getVehID() + "," + currentVehicle.getVehDeviceID() + "," + currentVehicle.getWh_id() + ",arm," + pin_code;

        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("false")) {
                    ToastHelper.show(getContext(), "Error Occured");
                } else if (response.equalsIgnoreCase("Command Successfully saved")) {
                    ToastHelper.show(getContext(), "Command Sent Successfully");
                    armDisarmStatus = true;
                    setChangeToDisArm();
                } else {
                    ToastHelper.show(getContext(), response);
                }
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_armDisarmCommand_realTime.setClickable(true);
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        AppController.getInstance().getRequestQueue().add(request).setTag(this);
    }

    /**
     * Needs both menu and mMap to be set; callers that can run before the map or the options menu
     * exists wrap it in try. When traffic is on, the icon shows the disable drawable, and when
     * off, the enable drawable.
     */
    private void toggleTraffic(boolean enabled) {
        if (enabled) {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.traffic_disable_light));
            mMap.setTrafficEnabled(true);

        } else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(getContext(), R.drawable.traffic_enablelight));
            mMap.setTrafficEnabled(false);
        }
    }


    /**
     * Shows the engine-kill icon and "ImMobilize" label and clears the flag, so the next tap sends
     * the immobilize command. setBackground exists from API 16 (JELLY_BEAN) on; older devices use
     * setBackgroundDrawable. Any exception, such as one caused by a missing context, is logged
     * instead of thrown.
     */
    private void setChangeToImOn() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv_immoblizer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.engine_kill));
            } else {
                iv_immoblizer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.engine_kill));
            }
            tv_immoblizer.setText("ImMobilize");
            imMoblizerStatus = false;
            btn_ll_imMob_on_realTime.setClickable(true);
        } catch (Exception ex) {
           Log.e("Exception",ex.toString());
        }
    }

    /**
     * The reverse state: engine icon, "Activate" label, flag set, so the next tap sends the
     * activation command. Unlike setChangeToImOn, it has no try block around it.
     */
    private void setChangeToImOff() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iv_immoblizer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.engine));
        } else {
            iv_immoblizer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.engine));
        }
        tv_immoblizer.setText("Activate");
        imMoblizerStatus = true;
        btn_ll_imMob_on_realTime.setClickable(true);
    }

    /**
     * Shows the arm icon and "Arm" label and sets armDisarmStatus to true, so the next tap opens
     * the arm dialog.
     */
    private void setChangeToArm() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv_arm_status.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.arm));
            } else {
                iv_arm_status.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.arm));
            }
            tv_arm_status_realTime.setText("Arm");
            armDisarmStatus = true;
            btn_ll_armDisarmCommand_realTime.setClickable(true);
        } catch (Exception ex) {
            Log.e("Exception",ex.toString());
        }
    }

    /**
     * Shows the disarm icon and "DisArm" label and sets armDisarmStatus to false, so the next tap
     * opens the disarm dialog.
     */
    private void setChangeToDisArm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            iv_arm_status.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.disarm));
        } else {
            iv_arm_status.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.disarm));
        }
        tv_arm_status_realTime.setText("DisArm");
        armDisarmStatus = false;
        btn_ll_armDisarmCommand_realTime.setClickable(true);
    }

    /**
     * Replaces vehicleList as well as the adapter, so positions reported by the vehicle spinner
     * index the new group's vehicles.
     */
    private void updateVrnSpinner(int position) {
        vehicleList = mapVehList.get(veh_groups.get(position));

        vrnArray = new String[vehicleList.size()];
        for (int x = 0; x < vehicleList.size(); x++) {
            vrnArray[x] = vehicleList.get(x).getVehName();
        }

        adapter_vrn = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);
    }

    /**
     * PIN dialog for the immobilize command; the same under-3-character rule applies, and a valid
     * PIN locks the main immobilizer button before the request is sent.
     */
    private void sendImMoblizerOnCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_immoblizer);
        dialog.setTitle("Send Immobilize Command ");
        try {
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_dialog);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_immob_dialog);
        Button btn_send = (Button) dialog.findViewById(R.id.btn_send_immob_dialog);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {
                    btn_ll_imMob_on_realTime.setClickable(false);
                    initiateImMoblizerOnCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * URL path: user name, password, vehicle ID, the word immobilizeron, and the PIN. A reply of
     * "True" keeps the button locked and starts the 30-second countdown; "svrErr" means the
     * service is not enabled; any other reply is reported as a wrong PIN. Both of those failure
     * cases unlock the button.
     */
    private void initiateImMoblizerOnCommand(String pin_code) {
        User user = DataBank.getUser();
        String URL = DataBank.getServerUrl() + "command/" + Uri.encode(user.getUserName()) + "," + Uri.encode(user.getPassword()) + "," + vehicleActive.getVehID() + ",immobilizeron," + pin_code;

        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("True")) {
                    ToastHelper.show(getContext(), "Immobilization Command Sent");
                    btn_ll_imMob_on_realTime.setClickable(false);
                    startCounter();
                } else if (response.equalsIgnoreCase("svrErr")) {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    ToastHelper.show(getContext(), "Sorry! Your request can not be processed please apply the service first");
                } else {
                    ToastHelper.show(getContext(), "Please Enter Correct E-Pin");
                    btn_ll_imMob_on_realTime.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_imMob_on_realTime.setClickable(true);
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        AppController.getInstance().getRequestQueue().add(request).setTag(this);
    }

    /**
     * 30000 ms in 1000 ms steps, with each tick showing whole seconds left through integer
     * division; for example, 29998 ms remaining shows 29. When the countdown ends, it redraws the
     * button from imMoblizerStatus, so if no status change has arrived the button goes back to the
     * state of the last parsed response.
     */
    private void startCounter() {
        myCountDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                tv_immoblizer.setText(""+millisUntilFinished/1000);
            }

            public void onFinish() {
                btn_ll_imMob_on_realTime.setClickable(true);
                if(imMoblizerStatus){
                    setChangeToImOff();
                }else if((!imMoblizerStatus)){
                    btn_ll_imMob_on_realTime.setClickable(true);
                    setChangeToImOn();
                }else {
                    setChangeToImOn();
                }
            }
        }.start();
    }



    private void stopCounter() {
        myCountDownTimer.cancel();
    }


    /**
     * Activation dialog; it shares the layout and PIN rule of the immobilize dialog but sends the
     * off command.
     */
    private void sendImMoblizerOffCommand() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_immoblizer);
        dialog.setTitle("Send Activation Command ");
        try {
            dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        final EditText et_pin = (EditText) dialog.findViewById(R.id.et_pin_dialog);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel_immob_dialog);
        Button btn_send = (Button) dialog.findViewById(R.id.btn_send_immob_dialog);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_pin.getText().toString().length() < 3) {
                    et_pin.setError("Invalid Pin");
                } else {
                    btn_ll_imMob_on_realTime.setClickable(false);
                    initiateImMoblizerOffCommand(et_pin.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Same URL layout and reply handling as the immobilize command, with the word immobilizeroff.
     */
    private void initiateImMoblizerOffCommand(String pin_code) {
        User user = DataBank.getUser();
        String URL = DataBank.getServerUrl() + "command/" + Uri.encode(user.getUserName()) + "," + Uri.encode(user.getPassword()) + "," + vehicleActive.getVehID() + ",immobilizeroff," + pin_code;

        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("True")) {
                    ToastHelper.show(getContext(), "Activation Command Sent");
                    btn_ll_imMob_on_realTime.setClickable(false);
                    startCounter();
                } else if (response.equalsIgnoreCase("svrErr")) {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    ToastHelper.show(getContext(), "Sorry! Your request can not be processed please apply the service first");
                } else {
                    btn_ll_imMob_on_realTime.setClickable(true);
                    ToastHelper.show(getContext(), "Please Enter Correct E-Pin");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(getContext(), "Network Error");
                btn_ll_imMob_on_realTime.setClickable(true);
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        AppController.getInstance().getRequestQueue().add(request).setTag(this);
    }


    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so the user must choose
     * Yes or No.
     */
    private void sendLocationCommand() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        // set title
        alertDialogBuilder.setTitle("Send Location Command");

        // set dialog message
        alertDialogBuilder
                .setMessage("Send Location Command?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        initiateLocationCommand(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * URL path: user name, password, vehicle ID, and the word location. showResult only controls
     * the toasts for the server's reply; a network error always shows a toast, even for the silent
     * calls made alongside other commands.
     */
    private void initiateLocationCommand(final boolean showResult) {
        User user = DataBank.getUser();
        String URL = DataBank.getServerUrl() + "command/" + Uri.encode(user.getUserName()) + "," + Uri.encode(user.getPassword()) + "," + vehicleActive.getVehID()+",location";

        StringRequest request = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.equalsIgnoreCase("true")) {
                    if(showResult)
                    ToastHelper.show(getContext(), "Location Command Sent Successfully");
                } else {
                    if(showResult)
                    ToastHelper.show(getContext(), "Server Not Responding");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastHelper.show(getContext(), "Network Error");
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                return com.android.volley.Request.Priority.HIGH;
            }
        };

        AppController.getInstance().getRequestQueue().add(request).setTag(this);
    }

    /**
     * The arrow icon points up while the panel is hidden and down while it is shown.
     */
    private void toggleCommandsMenu() {
        if (isCommandMenuVisible) {
            isCommandMenuVisible = false;
            ll_commandsMenue.setVisibility(View.GONE);
            iv_additionalMenu_realTime.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_36dp);
        } else {
            iv_additionalMenu_realTime.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_36dp);
            isCommandMenuVisible = true;
            ll_commandsMenue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * position must be within vehicleList. Pending detail fetches for an earlier choice are
     * cancelled before the new one is queued; refresh requests, which are tagged with the
     * fragment, are not affected.
     */
    private void getVehicleLocationInfo(int position) {
        vehicleActive = vehicleList.get(position);
        AppController.getInstance().cancelPendingRequests(TAG_LOCATION);
        fetchAndShowVehicleinfo(vehicleActive.getVehID());
    }

    /**
     * The URL path is the URI-encoded user name and password plus the vehicle ID. The loading
     * overlay is shown before queueing and hidden on both success and error. On error, a
     * connectivity check chooses between a no-internet message and a server-failure message.
     */
    private void fetchAndShowVehicleinfo(int vehID) {
        String URL = DataBank.getServerUrl() + "vehicle/" + Uri.encode(DataBank.getUser().getUserName()) + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + vehID;


        JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                rl_loading.setVisibility(View.GONE);
                parseLocationResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                rl_loading.setVisibility(View.GONE);
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                } else {
                    try {
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Connection to server failed", Snackbar.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public com.android.volley.Request.Priority getPriority() {
                // IMMEDIATE is Volley's highest priority, above the HIGH used by commands and by
                // the periodic refresh.
                return Request.Priority.IMMEDIATE;
            }
        };

        rl_loading.setVisibility(View.VISIBLE);
        AppController.getInstance().addToRequestQueue(request, TAG_LOCATION);
    }

    /**
     * Each getString throws JSONException for a missing key, which ends the parse and leaves the
     * screen unchanged, although currentVehicle has already been replaced by the partly filled
     * object.
     */
    private void parseLocationResponse(JSONObject response) {

        try {
            currentVehicle = new VehicleComplete();
            currentVehicle.setVehId(response.getString("vehID"));
            currentVehicle.setVehname(response.getString("vehName"));
            currentVehicle.setVehCompanyID(response.getString("vehCompanyID"));
            currentVehicle.setVehDeviceID(response.getString("vehDeviceID"));
            currentVehicle.setVehRecDT(response.getString("vehRecDT"));
            currentVehicle.setVehGPSDT(response.getString("vehGPSDT"));
            currentVehicle.setVehStatus(response.getString("vehStatus"));
            currentVehicle.setVehDetailStatus(response.getString("vehDetailStatus"));
            currentVehicle.setVehSpeed(response.getString("vehSpeed"));

            currentVehicle.setVehAngle(response.getString("vehAngle"));
            currentVehicle.setVehMileage(response.getString("vehMileage"));
            currentVehicle.setVehAlarm(response.getString("vehAlarm"));
            currentVehicle.setVehLat(response.getString("vehLat"));
            currentVehicle.setVehLong(response.getString("vehLong"));
            currentVehicle.setVehLocation(response.getString("vehLocation"));
            currentVehicle.setVehSrvAlarm(response.getString("srvAlarm"));


            // srvAlarm "N" or "M" shows the arm state and "Y" shows the disarm state; any other
            // value leaves the arm/disarm button as it was.
            if (currentVehicle.getVehSrvAlarm().equals("N")) {
                setChangeToArm();
            } else if (currentVehicle.getVehSrvAlarm().equals("Y")) {
                setChangeToDisArm();
            }else if(currentVehicle.getVehSrvAlarm().equals("M")){
                setChangeToArm();
            }

            // dev_status is stored lower-cased, and wh_id is only set when the key is present.
            if (response.has("vehDetailStatus"))
                currentVehicle.setDev_status(response.getString("vehDetailStatus").toLowerCase());

            if (response.has("wh_Id"))
                currentVehicle.setWh_id(response.getString("wh_Id").toLowerCase());

            curent_location = new LatLng(Double.parseDouble(response.getString("vehLat")), Double.parseDouble(response.getString("vehLong")));

            // For example, a vehicle named Truck 7 that is Moving at 42.5 at Main Road gives the
            // GPS time followed by "Truck 7 - Moving - 42.5 KM/H - Main Road".
            currentStatusText = currentVehicle.getVehGPSDT() + " " + currentVehicle.getVehname() + " - " + currentVehicle.getVehStatus() + " - " + currentVehicle.getVehSpeed() + " KM/H - " + currentVehicle.getVehLocation();
            // An empty status uses the idle icon; otherwise, for example, status "Moving" with
            // angle "90" gives "moving/moving90.png", with the angle used exactly as the server
            // sent it.
            if (currentVehicle.getVehStatus().equals("")) {
                dir_img_name = "idle/idle.png";
            } else {
                dir_img_name = currentVehicle.getVehStatus().toLowerCase() + "/" + currentVehicle.getVehStatus().toLowerCase() + currentVehicle.getVehAngle() + ".png";
            }

            Log.e("Dev_Status",currentVehicle.getDev_status());
            // First response after a selection: record the state as the baseline and draw it.
            // Later responses change the display only when the state differs from imMobPreStatus;
            // then the countdown is cancelled and finished early, because the device has confirmed
            // the command. An unchanged state leaves a running countdown alone. A status that
            // mentions neither phrase draws the immobilize state.
            if (currentVehicle.getDev_status().toLowerCase().contains("immobilizer off")) {
                imMoblizerStatus = false;
                if(!firstRun) {
                    imMobPreStatus = imMoblizerStatus;
                    firstRun =true;
                    setChangeToImOn();
                }else if(firstRun&&imMobPreStatus){
                    try{
                        myCountDownTimer.cancel();
                        myCountDownTimer.onFinish();
                    }catch(Exception ex){

                    }
                    imMoblizerStatus = false;
                    imMobPreStatus = false;
                    btn_ll_imMob_on_realTime.setClickable(true);
                    setChangeToImOn();
                }
            } else if (currentVehicle.getDev_status().toLowerCase().contains("immobilizer on")) {
                imMoblizerStatus = true;
                if(!firstRun) {
                    imMobPreStatus = imMoblizerStatus;
                    firstRun =true;
                    setChangeToImOff();
                }else if(firstRun&&!imMobPreStatus){
                    try{
                        myCountDownTimer.cancel();
                        myCountDownTimer.onFinish();
                    }catch(Exception ex){

                    }
                    imMobPreStatus = true;
                    imMoblizerStatus = true;
                    btn_ll_imMob_on_realTime.setClickable(true);
                    setChangeToImOff();
                }
            } else {
                //show engine kill icon

                setChangeToImOn();
            }
            // Reached only when every key above was present; a JSONException skips all of these
            // updates.
            tv_veh_status.setText(currentStatusText);
            tv_eng_status_realTime.setText(currentVehicle.getVehStatus());
            // Keeps only the part before the first dot; for example, "42.7" becomes "42  KM/H",
            // and a value without a dot is shown whole.
            String speed = currentVehicle.getVehSpeed().split("\\.")[0]+"  KM/H";
            speedoMeter.setText(speed);

            changeEngineStatus(currentVehicle.getVehStatus().toLowerCase());

            addMarker();

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Substring tests run in order and the first match wins; for example, "moving alarm" turns
     * green, not red, because "moving" is tested before "alarm". Unmatched or empty statuses get
     * dim white.
     */
    private void changeEngineStatus(String status) {
        if (status.contains("parked")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.brown));
        } else if (status.contains("idle")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.blue));
        } else if (status.contains("moving")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.green));
        } else if (status.contains("alarm")) {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            iv_engine_status.setColorFilter(ContextCompat.getColor(getContext(), R.color.dim_white));
        }

    }

    private void findViewsbyId(View view) {
        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_realtime);
        spinner_vrn = (Spinner) view.findViewById(R.id.spinner_vrn_realtime);
        ivSatellite = (ImageView) view.findViewById(R.id.iv_sat);
        ivTerrain = (ImageView) view.findViewById(R.id.iv_terrain);
        iv_arm_status = (ImageView) view.findViewById(R.id.iv_arm_status);
        tv_arm_status_realTime = (TextView) view.findViewById(R.id.tv_arm_status_realTime);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_realtime);
        tv_veh_status = (TextView) view.findViewById(R.id.tv_veh_status_realtime);
        tv_eng_status_realTime = (TextView) view.findViewById(R.id.tv_eng_status_realTime);
        iv_additionalMenu_realTime = (ImageView) view.findViewById(R.id.iv_additionalMenu_realTime);
        iv_engine_status = (ImageView) view.findViewById(R.id.iv_engine_status);
        iv_immoblizer = (ImageView) view.findViewById(R.id.iv_immoblizer);
        tv_immoblizer = (TextView) view.findViewById(R.id.tv_immoblizer);
        ll_toggleBtn_realTime = (LinearLayout) view.findViewById(R.id.ll_toggleBtn_realTime);
        ll_commandsMenue = (LinearLayout) view.findViewById(R.id.ll_menu_commands_realTime);
        btn_ll_imMob_on_realTime = (LinearLayout) view.findViewById(R.id.btn_ll_imMob_off_realTime);
        btn_ll_location_realTime = (LinearLayout) view.findViewById(R.id.btn_ll_location_realTime);
        btn_ll_armDisarmCommand_realTime = (LinearLayout) view.findViewById(R.id.btn_ll_armDisarmCommand_realTime);
        trafficSwitch = (Switch) view.findViewById(R.id.switch_showTrafic_realtime);
        speedoMeter = (DigitalTextView) view.findViewById(R.id.tv_speedoMeter_realTime);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Once addMarker has run, each zoom the user leaves the camera at is stored and reused by
        // the next addMarker.
        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (updateZoomLevel)
                    DataBank.zoomLevel = mMap.getCameraPosition().zoom;
            }
        });
        try {
            // The options menu may not exist yet at this point, so the exception from
            // toggleTraffic is caught.
            toggleTraffic(DataBank.trafficEnabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 150 pixels of bottom padding keep the map's controls clear of that strip and move the
        // camera's centre point up by half of it, 75 pixels.
        mMap.setPadding(0, 0, 0, 150);
        mMap.setOnMarkerClickListener(this);
    }

    /**
     * Expects a JSON object whose keys are group names and whose values are arrays of vehicles,
     * with vehID and vehCompanyID as numeric strings; for example, "12" becomes 12. Any exception
     * stops the parse, possibly after DataBank.setGroups has already stored the group names while
     * DataBank.setVehicles is never reached. An empty object leaves no groups, which
     * populateGroupAndVrnArray cannot handle.
     */
    public void parseAndPopulate(String tempJson) {
        try {
            Log.e("parseAndPopulate", tempJson);
            JSONObject jsonObject = new JSONObject(tempJson);
            veh_groups = new ArrayList<>();

            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                veh_groups.add(keys.next());
            }
            DataBank.setGroups(veh_groups);
            for (String key : veh_groups) {
                JSONArray vehiclesArray = jsonObject.getJSONArray(key);
                // A new list for each group; the last one built stays in vehicleList until
                // populateGroupAndVrnArray replaces it.
                vehicleList = new ArrayList<Vehicle>();
                for (int i = 0; i < vehiclesArray.length(); i++) {
                    JSONObject veh = vehiclesArray.getJSONObject(i);
                    Vehicle vehicle = new Vehicle(Integer.parseInt(veh.getString("vehID")), veh.getString("vehName"), key, Integer.parseInt(veh.getString("vehCompanyID")));
                    vehicleList.add(vehicle);
                }
                mapVehList.put(key, vehicleList);
            }

            DataBank.setVehicles(mapVehList);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installing the adapters is what triggers the initial spinner callbacks that the justCreated
     * logic handles.
     */
    private void updateSpinnerAdapters() {
        adapter_group = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);

        adapter_vrn = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);
    }

    /**
     * Removes the old marker first so only one stays on the map, and publishes currentVehicle
     * through DataBank.TrakingVehicle. If the map is not ready or the icon cannot be loaded, the
     * exception is caught after the old marker has already been removed. The camera then moves to
     * the vehicle at the stored zoom, and from then on zoom changes are recorded.
     */
    private void addMarker() {
        if (locationMarker != null) {
            locationMarker.remove();
        }
        try {
            DataBank.TrakingVehicle = currentVehicle;
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getBitmap(dir_img_name));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(curent_location);
            markerOptions.title(currentVehicle.getVehname());
            markerOptions.snippet(currentVehicle.getVehStatus());
            markerOptions.icon(descriptor);
            markerOptions.draggable(false);

            locationMarker = mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curent_location, DataBank.zoomLevel));
            updateZoomLevel = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateDataBankSelected(int position) {
        DataBank.setSelectedVehiclePosition(position);
    }

    /**
     * The Timer runs on its own thread, so each tick posts refreshVehData to the UI thread, which
     * owns the views and the listener callbacks. The first run happens at once (delay 0) and then
     * every 15000 ms.
     */
    private void startRefreshThread() {
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshVehData();
                    }
                });
            }
        }, 0, 15000);
    }

    /**
     * Called from both onPause and onStop; a second cancel on a Timer has no effect.
     */
    private void stopRefreshThread() {
        refreshTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume creates a new Timer, because the previous one was cancelled on pause.
        startRefreshThread();
        try {
            toggleTraffic(DataBank.trafficEnabled);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running countdown so its ticks do not write to views that are gone, then drops
        // both the detail fetches and the fragment-tagged requests.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        AppController.getInstance().cancelPendingRequests(TAG_LOCATION);
        AppController.getInstance().cancelPendingRequests(this);
    }


    /**
     * Same request as fetchAndShowVehicleinfo but without the loading overlay, at HIGH priority
     * and tagged with the fragment, so changing vehicle does not cancel it. Errors are ignored
     * silently, and an exception such as the one thrown when no vehicle has been selected yet is
     * caught.
     */
    private void refreshVehData() {
        try {
            String URL = DataBank.getServerUrl() + "vehicle/" + Uri.encode(DataBank.getUser().getUserName()) + "," + Uri.encode(DataBank.getUser().getPassword()) + "," + vehicleActive.getVehID();

            JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        parseLocationResponse(response);
                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                public com.android.volley.Request.Priority getPriority() {
                    return com.android.volley.Request.Priority.HIGH;
                }
            };
            AppController.getInstance().getRequestQueue().add(request).setTag(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behaviour, such as showing the info
        // window, in addition to the dialog.
        if (marker.equals(locationMarker)) {
            showTrackDialog();
        }
        return false;
    }

    /**
     * The intent carries no extras; addMarker has already stored the current vehicle in
     * DataBank.TrakingVehicle. The "No" button only closes the dialog.
     */
    private void showTrackDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Trace Asset");
        dialog.setMessage("Do you want to get directions to " + currentVehicle.getVehname() + " ?");
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(getContext(), TrackAssetActivity.class));
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dialog.show();
    }

}
