// Stand-in for the Google Maps Android API (a map renderer, not served by any reachable registry): the callback that receives the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
