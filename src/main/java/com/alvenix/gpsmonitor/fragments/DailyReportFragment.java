/*
 * Shows a summary report (distance, total, drive, stop and idle times, trips and alarms) for one
 * vehicle. The vehicle is picked through a group spinner and a vehicle spinner, and a third
 * spinner chooses the daily, weekly or monthly report. onViewCreated restores the group and
 * vehicle indices from Session, finds the views, builds the arrays, adapters and listeners from
 * DataBank using those indices, and only then selects the restored positions. Vehicle selections
 * and report-type changes send a Volley JSON request. Its response fills the text views, and an
 * error resets them to zero. Each selection change is written back to Session.
 */
package com.alvenix.gpsmonitor.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvenix.gpsmonitor.AppController;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.adapter.CustomSpinnerAdapter;
import com.alvenix.gpsmonitor.bean.Vehicle;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.NetworkProvider;
import com.alvenix.gpsmonitor.util.Session;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyReportFragment extends Fragment {


    Spinner spinner_group;
    Spinner spinner_veh;
    Spinner spinner_Reports_heding;
    TextView tv_total_distance, tv_total_time, tv_total_drive_time;
    TextView tv_totalIdleTime;
    TextView tv_stopTime;
    TextView tv_totalTrips, tv_totalAlarms;
    TextView tv_message;
    /**
     * Titles for the report-type spinner. Position i here selects urlpattern[i], so both arrays
     * must keep the same length and order.
     */
    String[] headings = {"Daily ", "Weekly ", "Monthly "};
    /**
     * Lets the report-type spinner's first selection callback only record the type; the vehicle
     * spinner's first callback does the initial fetch.
     */
    boolean firstTime = true;
    private int currentSummeryType = 0;

    ProgressDialog progressDialog;

    List<Vehicle> currentVehList;
    Map<String, List<Vehicle>> mapVehList;
    String[] groupArray;
    String[] vrnArray;
    ArrayAdapter<String> adapter_group;
    ArrayAdapter<String> adapter_vrn;
    int activeGroup = 0;
    int activeVrn = 0;

    /**
     * True until the vehicle spinner's first selection callback. While it is true, that callback
     * keeps the restored activeVrn instead of using its position, and the group spinner's
     * callbacks are ignored.
     */
    boolean justCreated = true;

    /**
     * Path segment per report type, indexed by currentSummeryType; type 1 requests "weeklysumrpt".
     */
    private String[] urlpattern = {"dailysumrpt", "weeklysumrpt", "monthlysumrpt"};

    public DailyReportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checkSession();
        findViews(view);
        initComponents();
        applySession();
    }

    /**
     * A kept session supplies the group index and, stored under that index as key, the vehicle
     * index. For an active group "2" holding "5", the fragment opens on group 2, vehicle 5. Both
     * values must parse as integers or parseInt throws. Without a session, the defaults 0 and 0
     * are saved.
     */
    private void checkSession() {
        if (Session.isSessionMaintained()) {
            int key = Integer.parseInt(Session.getActiveGroup());
            int currentActive = Integer.parseInt(Session.getSession("" + key));
            activeGroup = key;
            activeVrn = currentActive;
        } else {
            updateSession();
        }
    }

    /**
     * Stores the current vehicle index under the current group index as key, so each group keeps
     * its own last vehicle.
     */
    private void updateSession() {
        Session.putData("" + activeGroup, "" + activeVrn);
    }

    /**
     * Runs after initComponents has set the adapters; both indices must lie within the arrays
     * built there.
     */
    private void applySession() {
        spinner_group.setSelection(activeGroup);
        spinner_veh.setSelection(activeVrn);
    }

    /**
     * activeGroup must index DataBank's group list, and that group name must have an entry in the
     * vehicle map, or building vrnArray fails.
     */
    private void initComponents() {
        mapVehList = DataBank.getVehicles();

        groupArray = new String[DataBank.getGroups().size()];
        int i;
        for (i = 0; i < DataBank.getGroups().size(); i++) {
            groupArray[i] = DataBank.getGroups().get(i);
        }
        currentVehList = (mapVehList.get(groupArray[activeGroup]));
        vrnArray = new String[currentVehList.size()];
        for (i = 0; i < currentVehList.size(); i++) {
            vrnArray[i] = currentVehList.get(i).getVehName();
        }

        spinner_veh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The first callback comes from the initial selection. It only clears justCreated,
                // so the restored vehicle index is not overwritten. Later callbacks store the
                // user's choice. Both paths fetch the report.
                if (!justCreated) {
                    activeVrn = position;
                    updateSession();
                } else {
                    justCreated = !justCreated;
                }
                fetchReportOfvehicle(activeVrn);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A group change resets the vehicle index to 0, saves that pair, and rebuilds the
                // vehicle spinner from the new group's list.
                if (!justCreated) {
                    activeGroup = i;
                    activeVrn = 0;
                    updateSession();
                    updateVrnSpinner(activeGroup);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CustomSpinnerAdapter headerAdapter = new CustomSpinnerAdapter(getContext(), headings);
        spinner_Reports_heding.setAdapter(headerAdapter);
        spinner_Reports_heding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The type is stored even on the first callback, so the vehicle spinner's fetches
                // use it.
                currentSummeryType = i;
                if (!firstTime) {
                    fetchReportOfvehicle(activeVrn);
                } else {
                    firstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);

        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_veh.setAdapter(adapter_vrn);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading ...");
        progressDialog.setMessage("Fetching Report Please wait ...");
    }

    /**
     * Rebuilds currentVehList and vrnArray for the group at position and sets a new adapter.
     * fetchReportOfvehicle indexes currentVehList, so it must match what the spinner shows.
     */
    private void updateVrnSpinner(int position) {
        currentVehList = (mapVehList.get(groupArray[position]));
        vrnArray = new String[currentVehList.size()];
        for (int x = 0; x < currentVehList.size(); x++) {
            vrnArray[x] = currentVehList.get(x).getVehName();
        }
        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_veh.setAdapter(adapter_vrn);
    }

    /**
     * i indexes currentVehList. The path is urlpattern for the current type and a slash, followed
     * by the encoded user name, encoded password, vehicle id and company id joined by commas; type
     * 2 gives a path starting "monthlysumrpt/". The progress dialog shows until either callback
     * hides it.
     */
    private void fetchReportOfvehicle(int i) {

        Vehicle veh = currentVehList.get(i);
        String URL = DataBank.getServerUrl()
                + urlpattern[currentSummeryType]
                + "/"
                + Uri.encode(DataBank.getUser().getUserName())
                + ","
                + Uri.encode(DataBank.getUser().getPassword())
                + ","
                + veh.getVehID()
                + ","
                + veh.getVehCompanyID();

        JsonObjectRequest vehReport = new JsonObjectRequest(URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                parseResponse(response);
                hideDialog();
                // Set even when parseResponse hit a JSONException, since that exception is caught
                // inside.
                tv_message.setText("Report is Updated");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The figures are zeroed before the message so the previous vehicle's values do
                // not stay on screen after a failed request.
                populateEmpty();
                hideDialog();
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), " No Internet Connection", Snackbar.LENGTH_LONG).show();

                } else {

                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Connection to server failed", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        showDialog();
        // Report requests get 15000 ms per attempt, longer than the alarm lists, with Volley's
        // default retries and backoff.
        vehReport.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(vehReport).setTag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels by this fragment, which is the tag given to each report request.
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * Zero placeholders in the same formats parseResponse writes; tv_message is left unchanged.
     */
    private void populateEmpty() {
        tv_total_distance.setText("0.0 KM");
        tv_total_time.setText("00:00:00");
        tv_stopTime.setText("00:00:00");
        tv_totalIdleTime.setText("00:00:00");
        tv_total_drive_time.setText("00:00:00");
        tv_totalTrips.setText("0");
        tv_totalAlarms.setText("0");
    }

    /**
     * Each value is read with get and turned into text by string concatenation, so numbers and
     * strings both display; distance gets a " KM" suffix. A missing key throws at that field,
     * which leaves it and every later field unchanged.
     */
    private void parseResponse(JSONObject responseJson) {

        try {
            tv_total_distance.setText(responseJson.get("total_drive_distance") + " KM");
            tv_total_time.setText("" + responseJson.get("total_time"));
            tv_total_drive_time.setText("" + responseJson.get("total_drive_time"));
            tv_stopTime.setText("" + responseJson.get("total_stop_time"));
            tv_totalIdleTime.setText("" + responseJson.get("total_idle_time"));

            tv_totalTrips.setText("" + responseJson.get("total_trips"));
            tv_totalAlarms.setText("" + responseJson.get("total_alarm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void findViews(View view) {

        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_report);
        spinner_veh = (Spinner) view.findViewById(R.id.spinner_vrn_report);
        tv_total_distance = (TextView) view.findViewById(R.id.tv_total_distance);
        tv_total_time = (TextView) view.findViewById(R.id.tv_total_time);
        tv_total_drive_time = (TextView) view.findViewById(R.id.tv_total_drive_time);
        tv_totalIdleTime = (TextView) view.findViewById(R.id.tv_total_idletime_report);
        tv_stopTime = (TextView) view.findViewById(R.id.tv_total_stop_time_report);
        tv_totalTrips = (TextView) view.findViewById(R.id.tv_total_trips_report);
        tv_totalAlarms = (TextView) view.findViewById(R.id.tv_total_alarms_report);
        tv_message = (TextView) view.findViewById(R.id.tv_message);
        spinner_Reports_heding = (Spinner) view.findViewById(R.id.spinner_Reports_heding);
    }

    private void updateSpinnerAdapters() {
        adapter_group = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);

        adapter_vrn = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, vrnArray);
        spinner_veh.setAdapter(adapter_vrn);
    }

    private void showDialog() {
        progressDialog.show();
    }

    /**
     * Dismisses only while showing, so an already closed dialog is left alone.
     */
    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateDataBankSelected(int position) {
        DataBank.setSelectedVehiclePosition(position);
    }
}
