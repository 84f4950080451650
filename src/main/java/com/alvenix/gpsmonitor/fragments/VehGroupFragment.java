/*
 * Shows the vehicles of one selected group as map markers. When the view is created it wires the
 * widgets, asks for the map asynchronously, fills the group spinner from DataBank and restores the
 * saved group. Each spinner selection then sends a Volley request for that group's locations,
 * parses the JSON array into VehicleComplete objects and redraws the markers, fitting the camera
 * around them. The map reference, the vehicle list and the marker list are fields shared by these
 * callbacks. Requests are tagged with the fragment so they can be cancelled when its view goes
 * away.
 */
package com.alvenix.gpsmonitor.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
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
import com.alvenix.gpsmonitor.AppController;
import com.alvenix.gpsmonitor.R;
import com.alvenix.gpsmonitor.bean.VehicleComplete;
import com.alvenix.gpsmonitor.util.AssetHelper;
import com.alvenix.gpsmonitor.util.DataBank;
import com.alvenix.gpsmonitor.util.NetworkProvider;
import com.alvenix.gpsmonitor.util.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehGroupFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Tracks the camera zoom as the user moves the map; the listener set in onMapReady updates it.
     */
    float zoomLevel = 12;
    Spinner spinner_group;
    FloatingActionButton btnMapType;
    GoogleMap mMap;
    /**
     * Markers now on the map, rebuilt on each response and used to compute the camera bounds.
     */
    List<Marker> veh_markers = new ArrayList<>();
    /**
     * Spinner position of the group to show; checkSession restores it from Session and each
     * selection overwrites it.
     */
    int activeGroup=0;
    /**
     * Group names in the same order as DataBank's group list, so a spinner position indexes this
     * array when the request URL is built.
     */
    String[] groupArray;
    RelativeLayout rl_loading;
    ArrayAdapter<String> adapter_group;
    ImageView ivSatellite, ivTerrain;
    TextView tv_veh_count_vehGroup;
    /**
     * Vehicles parsed from the latest response; each response replaces the list rather than
     * merging into it.
     */
    List<VehicleComplete> currentVehicleList;

    public VehGroupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_veh_group, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be looked up before initViews attaches listeners to them.
        findViewsbyId(view);
        initViews();


        // Obtain the MapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_vehGroup);
        // The map arrives later through onMapReady. Until then mMap is null, the map type buttons
        // do nothing, and a response that arrives first draws no markers because the null access
        // in addmarkers is caught there.
        mapFragment.getMapAsync(this);

        // Copies the shared group list, which must already be set in DataBank or this line throws.
        groupArray = new String[DataBank.getGroups().size()];
        for (int i = 0; i < DataBank.getGroups().size(); i++) {
            groupArray[i] = DataBank.getGroups().get(i);
        }

        updateSpinnerAdapters();

        // Runs before setSelection so that the restored group, not position 0, is the one selected
        // and fetched.
        checkSession();

        // The selection reaches the listener set in initViews, which fetches that group's
        // vehicles.
        spinner_group.setSelection(activeGroup);
    }

    private void checkSession() {

        Log.e("RealTime", "checkSession start");
        if (Session.isSessionMaintained()) {
            Log.e("RealTime", "checkSession Session.isSessionMaintained() is true");

            // Session keeps the group as text, and a non-numeric value makes parseInt throw. The
            // number is used as a spinner position, so it has to be below the group count.
            int key = Integer.parseInt(Session.getActiveGroup());

            Log.e("RealTime", "checkSession Session.isSessionMaintained() is true key= " + key);

            activeGroup = key;

        } else {
            Log.e("RealTime", "checkSession Session.isSessionMaintained() is FALSE");

        }

    }


    private void findViewsbyId(View view) {

        spinner_group = (Spinner) view.findViewById(R.id.spinner_group_vehgroup);
        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading_vehGroup);
        ivSatellite = (ImageView) view.findViewById(R.id.iv_sat_VG);
        ivTerrain = (ImageView) view.findViewById(R.id.iv_terrain_VG);
        tv_veh_count_vehGroup = (TextView) view.findViewById(R.id.tv_veh_count_vehGroup);
    }

    private void initViews() {

        // Switches the map to satellite and swaps the buttons, so only the button for the other
        // map type is visible; the terrain listener below does the reverse.
        ivSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Every selection, including the one made in code at startup, sends a new request. Earlier
        // requests are not dropped, so the markers shown come from whichever response arrives
        // last.
        spinner_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                activeGroup = position;

                fetchVehicleGroupInfo(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Keeps zoomLevel in step with the camera.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                zoomLevel = mMap.getCameraPosition().zoom;
            }
        });


    }

    private void fetchVehicleGroupInfo(int position) {

        rl_loading.setVisibility(View.VISIBLE);

        // The URL is the server base, then locations/, then user, password and group separated by
        // commas. The credentials pass through Uri.encode, but the group only has its spaces
        // replaced: a group named North Zone becomes North%20Zone.
        String URL = DataBank.getServerUrl() + "locations/" +
                Uri.encode(DataBank.getUser().getUserName()) + "," +
                Uri.encode(DataBank.getUser().getPassword()) + "," +
                groupArray[position].replace(" ", "%20");
        JsonArrayRequest vehiclegroupRequest = new JsonArrayRequest(URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The loading overlay is hidden only after parsing and drawing have
                        // finished.
                        parseLocationResponse(response);
                        rl_loading.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        rl_loading.setVisibility(View.GONE);

                        // Picks the message by checking connectivity at the moment of failure, not
                        // from the error type.
                        if (!NetworkProvider.isOnline(getActivity())) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG).show();

                        } else {
                            Snackbar.make(getActivity().findViewById(android.R.id.content), "Connection to server failed", Snackbar.LENGTH_LONG).show();
                        }
                    }

                });

        // The tag is the fragment itself, which lets onDestroyView cancel this request.
        AppController.getInstance().getRequestQueue().add(vehiclegroupRequest).setTag(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending location requests so that no callback touches the released views.
        AppController.getInstance().cancelPendingRequests(this);
    }

    private void updateSpinnerAdapters() {


        // The adapter wraps groupArray, so spinner positions match the names used in
        // fetchVehicleGroupInfo.
        adapter_group = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_item, groupArray);
        spinner_group.setAdapter(adapter_group);


    }

    private void parseLocationResponse(JSONArray responseArray) {

        currentVehicleList = new ArrayList<>();

        JSONObject response;

        // A JSONException from one element, such as a missing key, drops only that vehicle, and
        // the loop goes on with the rest.
        for (int i = 0; i < responseArray.length(); i++) {
            try {
                response = responseArray.getJSONObject(i);

                VehicleComplete currentVehicle = new VehicleComplete();
                currentVehicle.setVehId(response.getString("vehID"));
                currentVehicle.setVehname(response.getString("vehName"));
                currentVehicle.setVehCompanyID(response.getString("vehCompanyID"));
                currentVehicle.setVehStatus(response.getString("vehStatus"));
                currentVehicle.setVehSpeed(response.getString("vehSpeed"));
                currentVehicle.setVehAlarm(response.getString("vehAlarm"));
                currentVehicle.setVehLat(response.getString("vehLat"));
                currentVehicle.setVehLong(response.getString("vehLong"));
                currentVehicle.setVehLocation(response.getString("vehLocation"));

                Log.w("vehAngle", "getting angle....");

                // vehAngle is optional. Without it setVehAngle is not called, and the vehicle
                // keeps whatever angle it was constructed with.
                if(response.has("vehAngle")) {
                    currentVehicle.setVehAngle(response.getString("vehAngle"));
                    Log.w("vehAngle", "getting angle...."+ response.getString("vehAngle"));
                }

                currentVehicleList.add(currentVehicle);


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // Shows how many vehicles parsed, which can be fewer than the array length.
        tv_veh_count_vehGroup.setText("" + currentVehicleList.size());
        addmarkers();

    }

    private void addmarkers() {

        try {
            // Clears the old markers from both the map and the list so the previous group's
            // vehicles disappear.
            mMap.clear();
            veh_markers.clear();
            for (int j = 0; j < currentVehicleList.size(); j++) {
                VehicleComplete currentVehicle = currentVehicleList.get(j);

                String dir_img_name = null;

                // Builds the icon path from status and angle. An empty status uses idle/idle.png;
                // status Moving with angle 90 gives moving/moving90.png.
                if (currentVehicle.getVehStatus().equals("")) {
                    dir_img_name = "idle/idle.png";
                } else {
                    dir_img_name = currentVehicle.getVehStatus().toLowerCase() + "/" + currentVehicle.getVehStatus().toLowerCase() + currentVehicle.getVehAngle() + ".png";
                }
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(AssetHelper.getBitmap(dir_img_name));

                MarkerOptions markerOptions = new MarkerOptions();
                // Coordinates arrive as strings. A value that does not parse throws, and the catch
                // below then skips the remaining vehicles and the camera move.
                markerOptions.position(new LatLng(Double.parseDouble(currentVehicle.getVehLat())
                        , Double.parseDouble(currentVehicle.getVehLong())));
                markerOptions.title(currentVehicle.getVehname());
                markerOptions.snippet(currentVehicle.getVehStatus());
                markerOptions.icon(descriptor);

                markerOptions.draggable(false);
                Marker marker = mMap.addMarker(markerOptions);
                veh_markers.add(marker);
            }




            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : veh_markers) {
                builder.include(marker.getPosition());
            }


            // Caps the zoom, so a lone vehicle, whose bounds are a single point, is not shown
            // beyond level 18.
            mMap.setMaxZoomPreference(18);
            // build throws when no position was included, so an empty group leaves the camera
            // where it is.
            LatLngBounds bounds = builder.build();
            int padding = 100; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
