// Stand-in for Play services' com.google.android.gms.maps.model.MarkerOptions (Play services are
// on no reachable registry): a marker's position and title.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
