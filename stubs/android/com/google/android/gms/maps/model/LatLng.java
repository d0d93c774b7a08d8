// Stand-in for Play services' com.google.android.gms.maps.model.LatLng (Play services are on no
// reachable registry): a latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
