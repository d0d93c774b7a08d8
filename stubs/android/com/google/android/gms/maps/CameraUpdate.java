// Stand-in for Play services' com.google.android.gms.maps.CameraUpdate (Play services are on no
// reachable registry): where a camera move puts the map's centre, and at what zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
