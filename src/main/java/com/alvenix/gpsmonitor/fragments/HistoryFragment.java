/*
 * Shows a chosen vehicle's recorded track on a Google Map and can replay it point by point.
 * Changes on the vehicle and period spinners call getVehicleHistoryInfo, which fetches the track
 * with Volley and parses it off the main thread into vehHistory. initDrawing and drawPolyline then
 * draw a thinned green line with status icons, or show the vehicle's last known position when the
 * track is empty. The play, pause and stop buttons run startAnimation on a separate thread that
 * redraws the same track segment by segment; runningIndex, isPlaying and isPause are the shared
 * state that lets a paused replay resume where it stopped. Map drawing started on worker threads
 * is posted to the main thread with runOnUiThread or View.post.
 */
package com.alvenix.gpsmonitor.fragments;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.alvenix.gpsmonitor.AppController;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.bean.Vehicle;
import com.alvenix.gpsmonitor.bean.VehicleComplete;
import com.alvenix.gpsmonitor.bean.VehicleUpdate;
import com.alvenix.gpsmonitor.util.AssetHelper;
import com.alvenix.gpsmonitor.util.BitmapMemoryCache;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.NetworkProvider;
import com.alvenix.gpsmonitor.util.Session;
import com.alvenix.gpsmonitor.util.ToastHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so getMapAsync in onViewCreated can hand back the map; until
 * onMapReady runs, mMap is null and the map-type buttons return early.
 */
public class HistoryFragment extends Fragment implements OnMapReadyCallback {


    /**
     * Volley tag used when queuing history requests, so a new vehicle selection, a period change
     * or onPause can cancel the one still in flight through cancelPendingRequests.
     */
    public static String TAG_HISTORY_REQUEST = "history_request";
    private static final String TAG = HistoryFragment.class.getName();
    ArrayAdapter<String> adapter_group, adapter_vrn;
    Spinner spinner_group, spinner_vrn, spinner_duration_history;
    ImageView ivSatellite, ivTerrain;
    GoogleMap mMap;
    RelativeLayout rl_loading;
    /**
     * Zoom used when the replay centres on each new point; onMapReady keeps it equal to the
     * camera's current zoom, so a zoom the user picks carries over into the replay.
     */
    float zoomLevel = 16;
    Vehicle currentVehicle = null;
    /**
     * Values behind the period spinner, indexed by its position: position 0 gives 3, the default
     * of selectedTimePeriod, and position 3 gives 24. The chosen value becomes the last
     * comma-separated field of the history URL, so the spinner may have at most seven entries,
     * matched in this order.
     */
    int[] durations = {3, 6, 12, 24, 48, 96, 192};
    boolean loadingInProgress = false;
    Thread animationThread;
    /**
     * Index into vehicleList of the vehicle whose history is requested; it follows activeVrn once
     * the vehicle spinner has reported a selection, and the period listener reuses it.
     */
    int selectedPosition = 0;
    int selectedTimePeriod = 3;
    private List<String> listVehicleHistory = new LinkedList<>();
    List<Marker> veh_markers;
    String dir_img_name;
    /**
     * Parsed track in key order; parseVehHistoryResponse replaces the list on each response, and
     * the drawing, the replay and the play-button check all read this field.
     */
    List<VehicleUpdate> vehHistory;
    private ImageView iv_play, iv_stop, iv_pause;
    private boolean isPause = false;
    boolean isPlaying = false;
    /**
     * Position in vehHistory the replay has reached. The animation thread advances it, pause
     * leaves it in place so the next play continues from there, and stop, a finished replay or a
     * new request set it back to 0.
     */
    int runningIndex = 0;
    /**
     * Spinner positions of the selected group and vehicle, written to Session by updateSession and
     * restored from it by checkSession.
     */
    int activeGroup = 0, activeVrn = 0;
    /**
     * True until the vehicle spinner reports its first selection; while it is set, the group
     * listener ignores selections and the period listener only records the period.
     */
    boolean justCreated = true;

    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Vehicles per group name, read from DataBank in initViews; the names in groupArray are its
     * lookup keys.
     */
    Map<String, List<Vehicle>> mapVehList;
    List<Vehicle> vehicleList;
    /**
     * Arrays backing the two spinner adapters; a spinner position indexes these arrays, and
     * vrnArray shares its order with vehicleList.
     */
    String[] groupArray, vrnArray;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound first because initViews attaches listeners to them.
        findViewsById(view);

        setHasOptionsMenu(false);
        // initViews also loads mapVehList, which parseAndPopulate needs, so it has to run before
        // that call.
        initViews();

        vehHistory = new ArrayList<>();
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_history);

        // The map arrives later in onMapReady; the satellite and terrain buttons check mMap for
        // null until then.
        mapFragment.getMapAsync(this);

        // checkSession sets activeGroup and activeVrn before parseAndPopulate uses activeGroup to
        // choose the vehicle list.
        checkSession();

        parseAndPopulate();

        updateSpinnerAdapters();

        // Selections are applied only after the adapters exist, and the spinner callbacks they
        // trigger are screened by justCreated.
        applySession();


    }

    /**
     * Copies the group names into groupArray and the names of the vehicles in group activeGroup
     * into vrnArray. activeGroup has to be a valid index into the group list, and that group's
     * name a key in mapVehList; otherwise the array access or vehicleList.size() throws.
     */
    private void parseAndPopulate() {
        groupArray = new String[DataBank.getGroups().size()];
        for (int i = 0; i < DataBank.getGroups().size(); i++) {
            groupArray[i] = DataBank.getGroups().get(i);
        }

        vehicleList = mapVehList.get(groupArray[activeGroup]);
        vrnArray = new String[vehicleList.size()];

        for (int i = 0; i < vehicleList.size(); i++) {
            vrnArray[i] = vehicleList.get(i).getVehName();
        }
    }

    /**
     * Restores the group and vehicle indices saved in Session. Both are stored as decimal strings,
     * so a non-numeric value makes Integer.parseInt throw. Without a saved session the current
     * indices, 0 and 0 on first entry, are written instead.
     */
    private void checkSession() {
        if (Session.isSessionMaintained()) {
            int key = Integer.parseInt(Session.getActiveGroup());
            int currentActive = Integer.parseInt(Session.getSession(key + ""));
            activeGroup = key;
            activeVrn = currentActive;
        } else {
            updateSession();
        }
    }

    private void updateSession() {
        // Stores the vehicle index under the group index as its key; group 2 with vehicle 5 is put
        // as ("2", "5"), the pair checkSession reads back with Integer.parseInt.
        Session.putData(activeGroup + "", activeVrn + "");
    }

    private void applySession() {
        // Both positions must lie within the adapters built by updateSpinnerAdapters; vrnArray was
        // built from activeGroup's list, so the vehicle position refers to that group.
        spinner_group.setSelection(activeGroup);
        spinner_vrn.setSelection(activeVrn);

    }

    private void updateSpinnerAdapters() {
        // Populating Spinner Adapters
        adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);

        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);
    }


    private void initViews() {

        // Loaded here because parseAndPopulate, run later in onViewCreated, looks up vehicle lists
        // in this map.
        mapVehList = DataBank.getVehicles();

        /**

         *Checks for any change in vehicle.

         * */
        spinner_vrn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Set here and cleared by the history request's response and error handlers.
                loadingInProgress = true;

                Log.e("spinner_vrn","onItemSelected  position : " + position);
                selectedPosition = activeVrn;
                Log.e("spinner_vrn","onItemSelected  selectedPosition : " + selectedPosition);

                // Any history request still queued for the previous vehicle is cancelled first, so
                // Volley does not deliver its response after the new choice.
                AppController.getInstance().cancelPendingRequests(TAG_HISTORY_REQUEST);
                // The first callback, which follows the initial adapter and selection setup, only
                // records the position and clears justCreated without fetching. Later callbacks
                // fetch the selected vehicle's history and save the choice in Session.
                if (!justCreated) {
                    activeVrn = position;
                    selectedPosition = activeVrn;
                    Log.e("spinner_vrn","onItemSelected  inside if true : " + selectedPosition);
                    getVehicleHistoryInfo(selectedPosition);
                    updateSession();
                } else {
                    Log.e("spinner_vrn","onItemSelected  in else  : " + selectedPosition);
                    activeVrn = position;
                    selectedPosition = activeVrn;
                    justCreated = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Switching group resets the vehicle index to 0, saves that pair and rebuilds the
                // vehicle spinner from the new group's list. This listener requests no history
                // itself; only the vehicle and period listeners call getVehicleHistoryInfo.
                if (!justCreated) {
                    activeGroup = position;
                    activeVrn = 0;

                    updateSession();
                    updateVrnSpinner(activeGroup);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        spinner_duration_history.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Cancelling first means a request built with the old period is not delivered
                // after the change.
                AppController.getInstance().cancelPendingRequests(TAG_HISTORY_REQUEST);

                // The position indexes durations directly, so position 2 sets 12, which becomes
                // the last field of the next history URL. Before the first vehicle selection the
                // value is only stored.
                selectedTimePeriod = durations[position];

                if (!justCreated) {
                    getVehicleHistoryInfo(selectedPosition);
                }
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        ivSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both map-type buttons do nothing until onMapReady has supplied the map; each one
                // hides itself and shows the other.
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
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

        // Stop starts hidden and is shown by the play and pause handlers while a replay is running
        // or paused.
        iv_stop.setVisibility(View.GONE);
        iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty track only shows a message; the next condition then fails as well, so
                // nothing starts.
                if (vehHistory.size() == 0) {

                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No History Available", Snackbar.LENGTH_LONG).show();
                }
                if (!isPlaying && vehHistory.size() > 0) {
                    // A fresh start clears the map so the replay draws on an empty map; a resume
                    // after pause keeps what was drawn and continues from runningIndex.
                    if (!isPause) {
                        mMap.clear();
                    }
                    // isPlaying is set before the thread starts, so another tap on play does not
                    // start a second replay, and the pause handler can tell that one is running.
                    isPlaying = true;
                    animationThread = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                startAnimation();
                                // The buttons are reset on the main thread when startAnimation
                                // returns, whether the track ended or the thread was interrupted.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_play.setVisibility(View.VISIBLE);
                                        iv_stop.setVisibility(View.GONE);
                                        iv_pause.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();

                                iv_play.setVisibility(View.VISIBLE);
                                iv_pause.setVisibility(View.GONE);
                                iv_stop.setVisibility(View.GONE);

                            }

                        }
                    });

                    animationThread.start();
                    // Play gives way to pause and stop while the thread runs; the thread restores
                    // play when it ends.
                    iv_play.setVisibility(View.GONE);
                    iv_pause.setVisibility(View.VISIBLE);
                    iv_stop.setVisibility(View.VISIBLE);

                    return;



                }
            }
        });

        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stop works both while playing and while paused. Interrupting ends the sleep in
                // startAnimation, and resetting runningIndex and isPause makes the next play clear
                // the map and start from the first point.
                if (isPlaying || isPause) {
                    // animationThread is set here, because isPlaying is only set by the play
                    // handler, which creates the thread, and isPause only by the pause handler,
                    // which needs isPlaying.
                    animationThread.interrupt();

                    isPlaying = false;
                    isPause = false;
                    runningIndex = 0;
                    iv_play.setVisibility(View.VISIBLE);

                    iv_stop.setVisibility(View.GONE);
                    iv_pause.setVisibility(View.GONE);

                    return;



                }
            }
        });

        iv_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pause acts only on a running replay. The interrupt makes the next Thread.sleep
                // in startAnimation throw, so the thread returns with runningIndex at the point
                // just drawn; isPause then tells play to keep the map and resume from there.
                if (isPlaying) {
                    animationThread.interrupt();
                    isPause = true;
                    isPlaying = false;

                    iv_play.setVisibility(View.VISIBLE);
                    iv_stop.setVisibility(View.VISIBLE);
                    iv_pause.setVisibility(View.GONE);
                }
            }
        });
        // Built once with a fixed title; setCancelable(false) keeps the back key from dismissing
        // it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("loading..");
        progressDialog.setCancelable(false);


    }


    /**
     * Rebuilds vehicleList and vrnArray for the group at the given spinner position, as
     * parseAndPopulate does for activeGroup, and attaches a new adapter. vehicleList is replaced
     * here because getVehicleHistoryInfo indexes it with the vehicle spinner position.
     */
    private void updateVrnSpinner(int position) {
        vehicleList = mapVehList.get(groupArray[position]);
        vrnArray = new String[vehicleList.size()];

        for (int x = 0; x < vehicleList.size(); x++) {
            vrnArray[x] = vehicleList.get(x).getVehName();
        }

        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_vrn.setAdapter(adapter_vrn);
    }

    /**
     * Replays vehHistory from runningIndex on the calling worker thread. It places a marker at the
     * starting point, then walks forward. Each point that lies more than 0.01 km from the last
     * drawn point, is the final point, or has a different status from the point just before it
     * gets a marker and a segment from the last drawn point, followed by an 800 ms pause. Reaching
     * the end resets runningIndex, isPlaying and isPause.
     */
    private void startAnimation() {
        try {

            // On a resume this is the point where the previous run stopped, so its marker is
            // placed again as the new start.
            VehicleUpdate firstEntery = vehHistory.get(runningIndex);
            LatLng firstLtLng = new LatLng(firstEntery.getLatitude(), firstEntery.getLongitide());
            addMarkerSimple(firstLtLng, firstEntery);

            int size = vehHistory.size();

            String previousStatus = firstEntery.getVehStatus();
            for (int i = runningIndex + 1; i < size; i++) {
                runningIndex = i;
                VehicleUpdate update = vehHistory.get(i);
                double latDouble = Double.parseDouble(update.getVehLat());
                double langDouble = Double.parseDouble(update.getVehLong());
                LatLng upLt = new LatLng(latDouble, langDouble);

                // 0.01 is 10 m in CalculationByDistance's kilometres. A step of 0.0001 degrees of
                // latitude is about 0.011 km and is drawn; one of 0.00005 degrees, about 0.0056
                // km, is skipped unless it is the last point or the status changed.
                if (CalculationByDistance(firstLtLng, upLt) > .01 || i == size - 1 || !previousStatus.equals(update.getVehStatus())) {
                    addMarkerSimple(upLt, update);
                    drawLineAndMoveCamera(firstLtLng, upLt);
                    // Only drawn points become the new reference, so several short steps add up
                    // until together they pass 10 m.
                    firstLtLng = upLt;
                    try {
                        // The sleep paces the replay and is also where pause and stop take effect:
                        // interrupt makes it throw, and the early return skips the reset below, so
                        // runningIndex keeps the position.
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

                // Status is compared with the point immediately before, not with the last drawn
                // point as in drawPolyline.
                previousStatus = update.getVehStatus();
            }

            // Reached only when the loop ran to the end, so the next play clears the map and
            // starts from the first point.
            isPause = false;
            runningIndex = 0;
            isPlaying = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one replay marker on its own thread, because the icon may have to be read from assets
     * and decoded, then adds it on the main thread. A non-empty alarm selects the alarm icons.
     * Otherwise the lowercased status is used, and an empty status gives idle/idle.png. For
     * example, status "Moving" with angle "90" and no alarm yields moving/moving90.png. Decoded
     * icons are enlarged by 1.6 and kept in BitmapMemoryCache under their asset path; a missing
     * asset or any other failure is printed and no marker is added.
     */
    private void addMarkerSimple(final LatLng pos, final VehicleUpdate key) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(pos);
                    // The title is the record's timestamp key, shown when the marker is tapped.
                    markerOptions.title(key.getTimeStamp());
                    String status = "";
                    if (key.getVehAlarm().equals("")) {
                        if (!key.getVehStatus().toLowerCase().equals("")) {
                            status = key.getVehStatus().toLowerCase();
                        }
                    } else {
                        status = "alarm";
                    }


                    String dir_img_name = status.equals("") ? "idle/idle.png" : status + "/" + status + key.getVehAngle() + ".png";

                    Bitmap bitmap;

                    if (BitmapMemoryCache.contains(dir_img_name)) {
                        bitmap = BitmapMemoryCache.getBitmap(dir_img_name);
                    } else {
                        try (InputStream in = getContext().getAssets().open(dir_img_name)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }

                        // Scaling happens once, before caching, so later cache hits reuse the
                        // enlarged bitmap; a 40x40 asset becomes 64x64. The false flag scales
                        // without filtering.
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.6), (int) (bitmap.getHeight() * 1.6), false);

                        BitmapMemoryCache.putItem(dir_img_name, bitmap);
                    }

                    final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    if (descriptor != null) {
                        markerOptions.icon(descriptor);
                    }
                    markerOptions.draggable(false);
                    // Map objects may only be changed on the main thread, so the finished options
                    // are handed there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.addMarker(markerOptions);

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Draws one green 5 dp segment between two points and moves the camera to its end at
     * zoomLevel, on the main thread because it is called from the replay thread.
     * setMaxZoomPreference caps the zoom at 18, so a higher zoomLevel cannot bring the camera any
     * closer.
     */
    private void drawLineAndMoveCamera(final LatLng firstLtLng, final LatLng upLt) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PolylineOptions rectOptions = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN);

                    rectOptions.add(firstLtLng);
                    rectOptions.add(upLt);

                    mMap.addPolyline(rectOptions);
                    mMap.setMaxZoomPreference(18.0f);
                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(upLt, zoomLevel));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests the recorded track of the vehicle at the given position in vehicleList for
     * selectedTimePeriod. Any replay is stopped and its state reset first, because the track it
     * walks is about to be replaced. The response is parsed and drawn on a new thread; a parse
     * failure shows "No History Available", and a network error shows a message that depends on
     * whether the device is online.
     */
    private void getVehicleHistoryInfo(int position) {

        if (animationThread != null) {
            animationThread.interrupt();
        }
        isPlaying = false;
        runningIndex = 0;
        isPause = false;
        // position must be within vehicleList, which holds the vehicles of the group chosen last.
        currentVehicle = vehicleList.get(position);
        Log.e("currentVehicle", currentVehicle.getVehID() + "  : " + currentVehicle.getVehName());
        // The fields are joined with commas after the history/ segment. Uri.encode percent-encodes
        // the user name and password, including any comma or slash in them, so they cannot split
        // the path. For vehicle 12 of company 3 with period 24 the URL ends in ,12,3,24.
        String URL = DataBank.getServerUrl()
                + "history/"
                + Uri.encode(DataBank.getUser().getUserName()) + ","
                + Uri.encode(DataBank.getUser().getPassword()) + ","
                + currentVehicle.getVehID() + ","
                + currentVehicle.getVehCompanyID() + ","
                + selectedTimePeriod;


        // the password is masked so it never reaches the log
        Log.e("URL", URL.replace("," + Uri.encode(DataBank.getUser().getPassword()) + ",", ",****,"));
        JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                // Cleared as soon as a response arrives, before parsing.
                loadingInProgress = false;

                try {

                    // Volley delivers this callback on the main thread, so parsing and drawing
                    // preparation are moved to a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A key that does not fit the date pattern, a missing JSON field
                                // or a bad coordinate all end in the catch below, which hides the
                                // loading view and reports no history.
                                parseVehHistoryResponse(response);
                                initDrawing();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The catch runs on the worker thread, so the view changes are
                                // posted to the main thread through rl_loading.
                                rl_loading.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        rl_loading.setVisibility(View.GONE);
                                        Snackbar.make(rl_loading, "No History Available", Snackbar.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    }).start();


                } catch (Exception e) {
                    e.printStackTrace();
                    rl_loading.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingInProgress = false;
                rl_loading.setVisibility(View.GONE);
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Connection to server failed", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // The loading view is shown before queuing; initDrawing, the parse failure path and the
        // error listener each hide it again.
        rl_loading.setVisibility(View.VISIBLE);
        // Caching is off, so choosing the same vehicle and period again fetches the current track
        // instead of a stored response.
        request.setShouldCache(false);
        // The tag is what lets the spinner listeners and onPause cancel this request.
        AppController.getInstance().addToRequestQueue(request, TAG_HISTORY_REQUEST);
    }

    /**
     * Redraws the map from vehHistory on a new thread. The clear is posted to the main thread
     * before drawPolyline queues any marker or line, so earlier drawings are removed first. After
     * drawPolyline returns, the loading view is hidden and a toast confirms the update.
     */
    private void initDrawing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                rl_loading.post(new Runnable() {
                    @Override
                    public void run() {
                        mMap.clear();
                    }
                });
                try {
                    drawPolyline();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                rl_loading.post(new Runnable() {
                    @Override
                    public void run() {
                        rl_loading.setVisibility(View.GONE);
                        ToastHelper.show(getContext(), "History is Updated");
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds vehHistory from a JSON object whose keys are timestamps and whose values each hold
     * one position. Keys are collected, each is parsed with the SimpleDateFormat pattern, and all
     * are put into a TreeMap, so records are read in the natural order of the key strings. A
     * missing field, an unparsable key or a non-numeric coordinate throws out of the method,
     * leaving vehHistory with the records added so far.
     */
    private void parseVehHistoryResponse(final JSONObject response) throws Exception {
        // A new list replaces the old one rather than clearing it; an empty response leaves it
        // empty, and drawPolyline then shows the vehicle's last known location.
        vehHistory = new ArrayList<>();
        Iterator<String> keys = response.keys();
        List<String> objectKeys = new ArrayList<>();

        while (keys.hasNext()) {
            objectKeys.add(keys.next());
        }
        // The TreeMap orders entries by key string, and keys sharing one zero-padded date-time
        // layout sort in time order. sdf.parse rejects a key that does not fit the pattern by
        // throwing ParseException.
        Map<String, Date> mp = new TreeMap<String, Date>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:sss");
        for (String str : objectKeys) {
            mp.put(str, sdf.parse(str));
        }

        for (Map.Entry<String, Date> entry : mp.entrySet()) {
            JSONObject update = response.getJSONObject(entry.getKey());
            VehicleUpdate vehicleUpdate = new VehicleUpdate();
            vehicleUpdate.setTimeStamp(entry.getKey());
            vehicleUpdate.setVehID(update.getString("vehID"));
            vehicleUpdate.setVehCompanyID(update.getString("vehCompanyID"));
            vehicleUpdate.setVehLat(update.getString("vehLat"));
            vehicleUpdate.setVehLong(update.getString("vehLong"));
            vehicleUpdate.setVehLocation(update.getString("vehLocation"));
            vehicleUpdate.setVehAlarm(update.getString("vehAlarm"));
            vehicleUpdate.setVehAngle(update.getString("vehAngle"));
            vehicleUpdate.setVehStatus(update.getString("vehStatus"));

            // Coordinates are stored both as the original strings and as doubles; drawPolyline and
            // the replay's first point read the doubles, while other code parses the strings
            // again.
            vehicleUpdate.setLatitude(Double.parseDouble(update.getString("vehLat")));
            vehicleUpdate.setLongitide(Double.parseDouble(update.getString("vehLong")));

            vehHistory.add(vehicleUpdate);
        }

    }

    private void findViewsById(View view) {
        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_history);
        spinner_vrn = (Spinner) view.findViewById(R.id.spinner_vrn_history);
        ivSatellite = (ImageView) view.findViewById(R.id.iv_sat_his);
        ivTerrain = (ImageView) view.findViewById(R.id.iv_terrain_his);
        spinner_duration_history = (Spinner) view.findViewById(R.id.spinner_duration_history);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_history);
        iv_play = (ImageView) view.findViewById(R.id.iv_play_history);
        iv_stop = (ImageView) view.findViewById(R.id.iv_stop_history);
        iv_pause = (ImageView) view.findViewById(R.id.iv_pause_history);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on mMap is non-null. The camera listener updates zoomLevel on every camera
        // move, including moves the code animates itself.
        mMap = googleMap;

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                zoomLevel = mMap.getCameraPosition().zoom;
            }
        });

    }

    private void addmarkers() {
        VehicleUpdate previous = null;
        try {

            for (int i = 0; i < vehHistory.size(); i++) {
                VehicleUpdate currentUpdate = vehHistory.get(i);
                if (previous == null) {


                    String dir_img_name;

                    if (currentUpdate.getVehStatus().equals("")) {
                        dir_img_name = "idle/idle.png";
                    } else {
                        dir_img_name = currentUpdate.getVehStatus().toLowerCase() + "/" + currentUpdate.getVehStatus().toLowerCase() + currentUpdate.getVehAngle() + ".png";
                    }

                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getSmallBitmap(dir_img_name));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(Double.parseDouble(currentUpdate.getVehLat()), Double.parseDouble(currentUpdate.getVehLong())));
                    markerOptions.title(currentVehicle.getVehName());
                    markerOptions.snippet(currentUpdate.getVehStatus());
                    markerOptions.icon(descriptor);
                    markerOptions.draggable(false);
                    Marker marker = mMap.addMarker(markerOptions);
                    veh_markers.add(marker);
                } else {

                    double distance = CalculationByDistance(new LatLng(Double.parseDouble(previous.getVehLat()), Double.parseDouble(previous.getVehLong())),
                            new LatLng(Double.parseDouble(currentUpdate.getVehLat()), Double.parseDouble(currentUpdate.getVehLong())));

                    if (distance < 0.7) {
                        continue;
                    }
                    String dir_img_name;

                    if (currentUpdate.getVehStatus().equals("")) {
                        dir_img_name = "idle/idle.png";
                    } else {
                        dir_img_name = currentUpdate.getVehStatus().toLowerCase() + "/" + currentUpdate.getVehStatus().toLowerCase() + currentUpdate.getVehAngle() + ".png";
                    }

                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getSmallBitmap(dir_img_name));
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(Double.parseDouble(currentUpdate.getVehLat()), Double.parseDouble(currentUpdate.getVehLong())));
                    markerOptions.title(currentVehicle.getVehName());
                    markerOptions.snippet(currentUpdate.getVehStatus());
                    markerOptions.icon(descriptor);
                    markerOptions.draggable(false);
                    Marker marker = mMap.addMarker(markerOptions);
                    veh_markers.add(marker);

                }

                previous = currentUpdate;
            }

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : veh_markers) {
                builder.include(marker.getPosition());
            }


            mMap.setMaxZoomPreference(18.0f);
            LatLngBounds bounds = builder.build();
            int padding = 100;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty vehHistory switches to fetchLastLocationInfo. Otherwise a thinned line, with a
     * marker at each kept point, is built here and added on the main thread. A point is kept when
     * it lies more than 0.01 km from the last kept point, is the final point, or has a different
     * status from the last kept point. The camera is fitted to every point, kept or not, with 100
     * px of padding.
     */
    private void drawPolyline() {
        try {
            if (vehHistory.size() == 0) {

                fetchLastLocationInfo();
            } else {
                PolylineOptions rectOptions = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN);
                VehicleUpdate first = vehHistory.get(0);
                LatLng firstLtLng = new LatLng(first.getLatitude(), first.getLongitide());
                rectOptions.add(firstLtLng);
                try {
                    addMarker(firstLtLng, first);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                int size = vehHistory.size();
                int skipedCount = 0;
                // These counters only feed the log line, and drawedCount starts at 1 for the first
                // point. Take five points where the second and third lie within 10 m of the first
                // with the same status, the fourth is 50 m away and the fifth is last: the log
                // reads Total 5, Skipped 2, Drawing 3.
                int drawedCount = 1;
                for (int i = 1; i < size; i++) {
                    // Read from first on each pass, so the comparison is with the last kept point,
                    // unlike startAnimation, which compares with the point just before.
                    String previousStatus = first.getVehStatus();
                    VehicleUpdate update = vehHistory.get(i);
                    LatLng upLt = new LatLng(update.getLatitude(), update.getLongitide());

                    if (CalculationByDistance(firstLtLng, upLt) > .01 || (i == size - 1) || !previousStatus.equals(update.getVehStatus())) {
                        rectOptions.add(upLt);
                        try {
                            addMarker(upLt, update);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Only kept points advance the reference, so slow drift is drawn once the
                        // total offset passes 10 m.
                        firstLtLng = upLt;
                        first = update;
                        drawedCount++;
                    } else {
                        skipedCount++;
                    }
                }

                Log.e("Distance", " Total : " + size + " Skipped :  " + skipedCount + "  Drawing : " + drawedCount);

                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The bounds use every point, including skipped ones, so the whole track stays in
                // view. LatLngBounds.Builder.build throws when nothing was included, which the
                // empty check above rules out.
                for (VehicleUpdate marker : vehHistory) {
                    builder.include(new LatLng(Double.parseDouble(marker.getVehLat()), Double.parseDouble(marker.getVehLong())));
                }
                int padding = 100; // offset from edges of the map in pixels


                LatLngBounds bounds = builder.build();
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                // Map changes have to run on the main thread, so the line and the camera move are
                // posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mMap.addPolyline(rectOptions);
                        mMap.setMaxZoomPreference(18.0f);
                        mMap.animateCamera(cu);

                    }
                });

            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Uses the same icon rule and threading as addMarkerSimple, for the static track. An alarm
     * overrides the status, an empty status gives idle/idle.png, and the bitmap is cached under
     * its asset path. The enlargement here is 2x, so a 40x40 asset becomes 80x80.
     */
    private void addMarker(final LatLng pos, final VehicleUpdate key) throws IOException {
        new Thread(new Runnable() {
            public void run() {
                try {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(pos);
                    markerOptions.title(key.getTimeStamp());
                    String status;


                    if (key.getVehAlarm().equals("")) {
                        status = key.getVehStatus().toLowerCase();
                    } else {
                        status = "alarm";
                    }


                    String dir_img_name = status.equals("") ? "idle/idle.png" : status + "/" + status + key.getVehAngle() + ".png";
                    Bitmap bitmap;

                    if (BitmapMemoryCache.contains(dir_img_name)) {
                        bitmap = BitmapMemoryCache.getBitmap(dir_img_name);
                    } else {
                        try (InputStream in = getContext().getAssets().open(dir_img_name)) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2, false);
                        BitmapMemoryCache.putItem(dir_img_name, bitmap);
                    }

                    final BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                    if (descriptor != null) {
                        markerOptions.icon(descriptor);
                    }
                    markerOptions.draggable(false);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMap.addMarker(markerOptions);

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    private synchronized void takeFocusAtFirstPoint(SortedMap<String, Map<String, String>> pMapVehicleHistory) {

        mMap.clear();
        try {
            if (pMapVehicleHistory.size() > 0) {


                int index = 0;
                if (pMapVehicleHistory != null && pMapVehicleHistory.size() > 0) {
                    Iterator<String> iterator = pMapVehicleHistory.keySet().iterator();
                    if (iterator.hasNext()) {
                        String key = iterator.next();

                        Map<String, String> vehicleHistory = pMapVehicleHistory.get(key);
                        double latitude = Double.parseDouble(vehicleHistory.get("vehLat"));
                        double longitude = Double.parseDouble(vehicleHistory.get("vehLong"));
                        LatLng latlng_point = new LatLng(latitude, longitude);

                        if (index == 0 && latlng_point != null) {

                            String status = vehicleHistory.get("vehStatus").toLowerCase();
                            String dir_img_name = status + "/" + status + vehicleHistory.get("vehAngle") + ".png";
                            AssetManager assetManager = getContext().getAssets();
                            InputStream inputStream = assetManager.open(dir_img_name);
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latlng_point);
                            markerOptions.title(key);
                            markerOptions.icon(descriptor);
                            markerOptions.draggable(false);
                            mMap.addMarker(markerOptions);
                            mMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(latlng_point, zoomLevel));
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

    }

    private synchronized void drawVehicleHistory() {
        try {
            if (vehHistory.size() > 0) {
                PolylineOptions rectLine = new PolylineOptions().width(dpToPx(5)).color(Color.GREEN);

                LatLng latlng_point_Start = null;
                int index = 0;
                listVehicleHistory.clear();
                boolean vehicleMoved = false;
                boolean vehTraveled = false;
                if (vehHistory != null && vehHistory.size() > 0) {
                    for (VehicleUpdate updatekey : vehHistory) {

                        double latitude = Double.parseDouble(updatekey.getVehLat());
                        double longitude = Double.parseDouble(updatekey.getVehLong());
                        LatLng latlng_point = new LatLng(latitude, longitude);
                        rectLine.add(latlng_point);
                        String key = updatekey.getTimeStamp();
                        if (index != 0) {
                            if (CalculationByDistance(latlng_point_Start, latlng_point) >= .1) {
                                if (!listVehicleHistory.contains(key)) {
                                    listVehicleHistory.add(key);
                                }
                                latlng_point_Start = new LatLng(latitude, longitude);

                                vehicleMoved = true;
                                vehTraveled = true;
                            }
                        }
                        if (index == 0) {
                            if (!listVehicleHistory.contains(key)) {
                                listVehicleHistory.add(key);
                            }
                            latlng_point_Start = new LatLng(latitude, longitude);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latlng_point);
                            markerOptions.title(key);
                            String status = updatekey.getVehStatus().toLowerCase();
                            String dir_img_name = status + "/" + status + updatekey.getVehAngle() + ".png";
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(dir_img_name)));
                            if (descriptor != null) {
                                markerOptions.icon(descriptor);
                            }
                            markerOptions.draggable(false);
                            mMap.addMarker(markerOptions);
                            mMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(latlng_point, zoomLevel));
                        }
                        if (vehicleMoved) {
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latlng_point);
                            markerOptions.title(key);
                            String status = updatekey.getVehStatus().toLowerCase();
                            String dir_img_name = status + "/" + status + updatekey.getVehAngle() + ".png";
                            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getContext().getAssets().open(dir_img_name)));
                            if (descriptor != null) {
                                markerOptions.icon(descriptor);
                            }
                            markerOptions.draggable(false);

                            mMap.addMarker(markerOptions);
                            mMap.animateCamera((CameraUpdateFactory
                                    .newLatLngZoom(latlng_point, zoomLevel)));
                            vehicleMoved = false;
                        }

                        index++;
                    }
                }
                if (vehTraveled) {
                    mMap.addPolyline(rectLine);
                    isPause = false;
                }

            } else {

                mMap.clear();
            }
        } catch (Exception ex) {
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (VehicleUpdate marker : vehHistory) {
            builder.include(new LatLng(Double.parseDouble(marker.getVehLat()), Double.parseDouble(marker.getVehLong())));
        }
        mMap.setMaxZoomPreference(20.0f);
        LatLngBounds bounds = builder.build();
        int padding = 100;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        mMap.animateCamera(cu);

    }

    /**
     * Converts dp to pixels using the screen's horizontal dpi over the 160 dpi baseline. At an
     * xdpi of 320, 5 dp becomes 10 px; Math.round settles fractions, so 5 x 403 / 160 = 12.59
     * becomes 13.
     */
    private int dpToPx(int dp) {


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Great-circle distance in kilometres between two points, by the haversine formula on a sphere
     * of radius 6371 km. a is the squared half-chord and c the central angle in radians; one
     * degree of latitude gives c of about 0.01745 and a result of about 111.2 km. A null argument
     * leaves c at 0, so the result is 0.
     */
    private double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double c = 0;
        try {
            double lat1 = StartP.latitude;
            double lat2 = EndP.latitude;
            double lon1 = StartP.longitude;
            double lon2 = EndP.longitude;
            double dLat = Math.toRadians(lat2 - lat1);
            double dLon = Math.toRadians(lon2 - lon1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                    * Math.sin(dLon / 2) * Math.sin(dLon / 2);
            c = 2 * Math.asin(Math.sqrt(a));
        } catch (Exception ex) {
        }

        return Radius * c;
    }

    @Override
    public void onPause() {
        // Leaving the screen cancels a pending history request, so its response does not start
        // parsing and drawing while the fragment is paused.
        super.onPause();

        // cancel any pending requests with the given TAG
        AppController.getInstance().cancelPendingRequests(TAG_HISTORY_REQUEST);
    }

    @Override
    public void onDestroyView() {
        // Interrupting stops a running replay at its next sleep; requests tagged with this
        // fragment, such as the one queued by fetchAndShowVehicleinfo, are cancelled as well.
        super.onDestroyView();
        if (animationThread != null) {
            animationThread.interrupt();
        }
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * Fetching last driven location of vehicle in case of empty history of vehicle.
     */
    private void fetchLastLocationInfo() {


        // Called from drawPolyline on a worker thread. The loading view that
        // fetchAndShowVehicleinfo shows can only be changed on the main thread, hence
        // runOnUiThread. currentVehicle is the vehicle whose history came back empty.
        Log.e("Empty Response","History Response is Empty");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fetchAndShowVehicleinfo(currentVehicle.getVehID());
            }
        });

    }

    /**
     * Asks the vehicle/ endpoint for the vehicle's current record; the user name and password are
     * percent-encoded and the id is appended after commas. The request is tagged with the fragment
     * itself rather than TAG_HISTORY_REQUEST, so onDestroyView cancels it but onPause and the
     * spinner listeners do not. IMMEDIATE priority lets Volley dispatch it ahead of queued
     * requests of lower priority.
     */
    private void fetchAndShowVehicleinfo(final int vehID) {
        String URL = DataBank.getServerUrl()
                + "vehicle/"
                + Uri.encode(DataBank.getUser().getUserName()) + ","
                + Uri.encode(DataBank.getUser().getPassword()) + ","
                + vehID;


        // prepare request for online service
        JsonObjectRequest request = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Both outcomes first hide the loading view shown when the request was queued.
                rl_loading.setVisibility(View.GONE);
                parseLocationResponse(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                rl_loading.setVisibility(View.GONE);
                ToastHelper.show(getContext(), "connection to server failed");

            }
        }) {

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }

        };
        rl_loading.setVisibility(View.VISIBLE);
        AppController.getInstance().getRequestQueue().add(request).setTag(this);
    }

    /**
     * Shows the last known location of the vehicle.
     */
    private void parseLocationResponse(JSONObject response) {
        // Copies the vehicle record into a VehicleComplete and places a single marker at its last
        // position. Every field is read with getString, so a missing field throws JSONException
        // and no marker is drawn.
        try {

            VehicleComplete tmpVehicle = new VehicleComplete();
            tmpVehicle.setVehId(response.getString("vehID"));
            tmpVehicle.setVehname(response.getString("vehName"));
            tmpVehicle.setVehCompanyID(response.getString("vehCompanyID"));
            tmpVehicle.setVehDeviceID(response.getString("vehDeviceID"));
            tmpVehicle.setVehRecDT(response.getString("vehRecDT"));
            tmpVehicle.setVehGPSDT(response.getString("vehGPSDT"));
            tmpVehicle.setVehStatus(response.getString("vehStatus"));
            tmpVehicle.setVehDetailStatus(response.getString("vehDetailStatus"));
            tmpVehicle.setVehSpeed(response.getString("vehSpeed"));
            tmpVehicle.setVehAngle(response.getString("vehAngle"));
            tmpVehicle.setVehMileage(response.getString("vehMileage"));
            tmpVehicle.setVehAlarm(response.getString("vehAlarm"));
            tmpVehicle.setVehLat(response.getString("vehLat"));
            tmpVehicle.setVehLong(response.getString("vehLong"));
            tmpVehicle.setVehLocation(response.getString("vehLocation"));

            if (response.has("vehDetailStatus")) {
                tmpVehicle.setDev_status(response.getString("vehDetailStatus").toLowerCase());
            }

            final LatLng tmp_location = new LatLng(Double.parseDouble(response.getString("vehLat")),
                    Double.parseDouble(response.getString("vehLong")));

            // Choosing image on the basis of vehicle STATUS
            if (tmpVehicle.getVehStatus().equals("")) {
                dir_img_name = "idle/idle.png";
            } else {
                // For example, status "Stopped" with angle "180" gives stopped/stopped180.png;
                // unlike the track markers, an alarm does not change the icon here.
                dir_img_name = tmpVehicle.getVehStatus().toLowerCase() + "/" + tmpVehicle.getVehStatus().toLowerCase() + tmpVehicle.getVehAngle() + ".png";
            }
            try {


                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getBitmap(dir_img_name));

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(tmp_location);
                markerOptions.title(tmpVehicle.getVehname());
                markerOptions.snippet(tmpVehicle.getVehStatus());
                markerOptions.icon(descriptor);
                markerOptions.draggable(false);
                mMap.addMarker(markerOptions);
                // The camera uses DataBank.zoomLevel here, not the fragment's own zoomLevel.
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(tmp_location, DataBank.zoomLevel));

            } catch (Exception ex) {
                ex.printStackTrace();

            }


        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


}
