// Stand-in for Play services' com.google.android.gms.maps.OnMapReadyCallback (Play services are
// on no reachable registry): told when a map fragment's map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
