// Stand-in for Play services' com.google.android.gms.location.LocationServices (Play services
// are on no reachable registry): hands out the location client.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
