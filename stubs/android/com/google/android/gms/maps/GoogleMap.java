// Stand-in for Play services' com.google.android.gms.maps.GoogleMap (Play services are on no
// reachable registry): a map that keeps its markers and camera over a plain placeholder view,
// and turns a click on that view into the LatLng under it (Web Mercator, 256 dp tiles).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View view;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom;
    private OnMapClickListener clickListener;
    private float touchX = -1;
    private float touchY = -1;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> {
            touchX = event.getX();
            touchY = event.getY();
            return false;
        });
        view.setOnClickListener(v -> {
            if (clickListener != null) clickListener.onMapClick(latLngAt(touchX, touchY));
        });
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    // The camera target sits at the view's centre; a click with no touch seen is taken there.
    private LatLng latLngAt(float x, float y) {
        double worldSize = 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
        double sinLat = Math.sin(Math.toRadians(target.latitude));
        double centreX = (target.longitude + 180) / 360 * worldSize;
        double centreY = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        double px = centreX + (x < 0 ? 0 : x - view.getWidth() / 2.0);
        double py = centreY + (y < 0 ? 0 : y - view.getHeight() / 2.0);
        double longitude = ((px / worldSize * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * py / worldSize)));
        return new LatLng(latitude, longitude);
    }
}
