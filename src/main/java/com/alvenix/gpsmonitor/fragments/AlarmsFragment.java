/*
 * Tab holding two child screens in one container: it shows active alarms when created, and each
 * button press swaps in a new active or cleared alarms fragment in place of whatever the container
 * held.
 */
package com.alvenix.gpsmonitor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvenix.gpsmonitor.R;

/**
 * Shows the active or the cleared alarms, switched by two buttons; active first.
 */
public class AlarmsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_active_alarms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarms(new ActiveAlarmFragment());
            }
        });
        view.findViewById(R.id.btn_cleared_alarms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlarms(new ClearedAlarmsFragment());
            }
        });
        // Runs on every view creation, so each time this view is built it starts on active alarms.
        showAlarms(new ActiveAlarmFragment());
    }

    private void showAlarms(Fragment fragment) {
        // The child fragment manager ties the nested fragments to this fragment's lifecycle; a
        // fresh instance on each click means each switch builds its list anew.
        getChildFragmentManager().beginTransaction().replace(R.id.ll_container_alarms, fragment).commit();
    }
}
