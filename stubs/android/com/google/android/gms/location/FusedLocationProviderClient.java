// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderClient (Play
// services are on no reachable registry): answers the last location from the platform
// LocationManager's last known fix, GPS first and then network.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return Tasks.forResult(location);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
