/*
 * Loads the alarms the server returns for the "inactiveusersalarms/" path with a Volley string
 * request and shows them in an expandable list, grouped by vehicle name. onViewCreated creates the
 * header list and the child map, sends the request, and builds the adapter over those same
 * collections. The success callback fills them and notifies the adapter. Each request is tagged
 * with the fragment so onDestroyView can hand that tag to cancelPendingRequests.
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
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvenix.gpsmonitor.AppController;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.adapter.ExpandableListAdapter;
import com.alvenix.gpsmonitor.bean.Alarm;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.NetworkProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClearedAlarmsFragment extends Fragment {


    ProgressDialog progressDialog;
    /**
     * Per-attempt socket timeout in milliseconds; retries and backoff come from Volley's defaults.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 8000;
    private TextView tv_empty_alarmsfragment;

    public ClearedAlarmsFragment() {
        // Required empty public constructor
    }

    private ExpandableListAdapter listAdapter;
    private ExpandableListView exlv_alarms;
    private List<String> _listDataHeader; // header titles
    /**
     * Header title to alarm list. The adapter is built over this map and _listDataHeader, and
     * parsing only adds entries before notifying it.
     */
    private HashMap<String, List<Alarm>> _listDataChild;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cleared_alarms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _listDataHeader = new ArrayList<>();
        _listDataChild = new HashMap<>();

        exlv_alarms = (ExpandableListView) view.findViewById(R.id.exlv_clr_alarms);
        tv_empty_alarmsfragment = (TextView) view.findViewById(R.id.tv_empty_clr_alarmsfragment);

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Fetching Alarms ....");

        // Sent before the adapter is created. Volley posts its callbacks to the main thread, which
        // is still running this method, so listAdapter exists before any response is parsed.
        fetchAlarms();

        listAdapter = new ExpandableListAdapter(getContext(), _listDataHeader, _listDataChild);
        exlv_alarms.setAdapter(listAdapter);
    }

    private void fetchAlarms() {

        // The path is the base URL, "inactiveusersalarms/", then the encoded user name and
        // password separated by a comma. Uri.encode escapes a comma inside either value to "%2C",
        // so the separator stays unambiguous.
        String URL = DataBank.getServerUrl()
                + "inactiveusersalarms/"
                + Uri.encode(DataBank.getUser().getUserName())
                + ","
                + Uri.encode(DataBank.getUser().getPassword());
        StringRequest alarmsRequest = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponseAndPopulate(response);
                // The dialog closes after parsing even if parsing failed, because
                // parseResponseAndPopulate catches its own exceptions.
                progressDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The snackbar text depends on connectivity: no connection when offline, otherwise
                // a server connection failure.
                if (!NetworkProvider.isOnline(getActivity())) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Connection to server failed", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        alarmsRequest.setRetryPolicy(new DefaultRetryPolicy(
                MY_SOCKET_TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        progressDialog.show();
        // Tagging with this fragment lets onDestroyView cancel the request by passing the same
        // object to cancelPendingRequests.
        AppController.getInstance().getRequestQueue().add(alarmsRequest).setTag(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppController.getInstance().cancelPendingRequests(this);
    }

    /**
     * Each top-level value must be an array of alarm objects. The keys are gathered first, then
     * every array is parsed into the shared collections. If any step throws, the exception is
     * printed and parsing stops. Earlier groups remain in the collections, but the adapter is not
     * notified and the empty text stays shown.
     */
    private void parseResponseAndPopulate(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            List<String> groupKeys = new ArrayList<>();
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                groupKeys.add(keys.next());
            }
            for (String key : groupKeys) {
                JSONArray veh_alarms = jsonObject.getJSONArray(key);
                parseAndPopulateAlarmsArray(veh_alarms);
            }
            listAdapter.notifyDataSetChanged();
            // This is the only place the empty-state text changes, and it is hidden only if at
            // least one group exists.
            if(_listDataHeader.size() > 0){tv_empty_alarmsfragment.setVisibility(View.GONE);}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups consecutive alarms that share a vehName into one header and one list. For X1, Y1, Y2
     * the headers become X then Y, with X mapped to [X1] and Y to [Y2, Y1]. If a name returns
     * after a different one, it gets a second header and its newer run overwrites the map entry.
     * An empty array yields a header of "" with an empty list.
     */
    private void parseAndPopulateAlarmsArray(JSONArray veh_alarms) throws JSONException {

        List<Alarm> tmpList = new ArrayList<>();
        String currentVehName = "";
        for (int i = 0; i < veh_alarms.length(); i++) {
            JSONObject alarmJson = veh_alarms.getJSONObject(i);
            Alarm alarm = new Alarm();
            alarm.setVehName(alarmJson.getString("vehName"));
            alarm.setAlarmDateTime(alarmJson.getString("alarmDateTime"));
            alarm.setVehStatus(alarmJson.getString("vehStatus"));
            alarm.setAlarmName(alarmJson.getString("alarmName"));
            alarm.setAlarmID(alarmJson.getString("alarmID"));
            alarm.setLatitude(alarmJson.getString("latitude"));
            alarm.setLongitude(alarmJson.getString("longitude"));
            alarm.setAngle(alarmJson.getInt("angle"));
            // An empty currentVehName marks that no run is open yet, so this first alarm starts
            // one.
            if (currentVehName.equals("")) {
                currentVehName = alarm.getVehName();
                tmpList.add(alarm);
            } else if (currentVehName.equals(alarm.getVehName())) {
                tmpList.add(alarm);
            } else {
                // A new vehicle name ends the current run: its header is appended and its reversed
                // list is stored, then a new list begins with this alarm.
                _listDataHeader.add(currentVehName);
                Collections.reverse(tmpList);
                _listDataChild.put(currentVehName, tmpList);
                currentVehName = alarm.getVehName();
                tmpList = new ArrayList<>();
                tmpList.add(alarm);
            }
        }
        // The loop never closes the final run, so it is reversed and stored here.
        Collections.reverse(tmpList);
        _listDataHeader.add(currentVehName);
        _listDataChild.put(currentVehName, tmpList);
    }

}
