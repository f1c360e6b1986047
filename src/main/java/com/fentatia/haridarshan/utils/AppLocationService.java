package com.fentatia.haridarshan.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Reads a location provider's fix for DashboardActivity.
 */
public class AppLocationService {

    private Context context;

    public AppLocationService(Context context) {
        this.context = context;
    }

    /**
     * The provider's last location while it is enabled and a location permission is granted,
     * otherwise null.
     */
    public Location getLocation(String provider) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted || !locationManager.isProviderEnabled(provider)) {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }
}
