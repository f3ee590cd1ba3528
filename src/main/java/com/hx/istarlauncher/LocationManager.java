/*
 * Forwards fused location updates to the launcher. The constructor builds a high-accuracy request
 * and a callback that hands each reported Location to Launcher.onLocation. startLocationUpdates
 * and stopLocationUpdates register and remove that one callback with the fused client.
 */
package com.hx.istarlauncher;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.hx.voxalauncher.Launcher;

public class LocationManager {

    private static final String TAG = "VOXA_LM";

    private static final float MIN_LAST_READ_ACCURACY = 500.0f;
    private static final float MIN_ACCURACY = 25.0f;

    /**
     * Updates are requested every 30,000 ms, but may arrive as often as every 5,000 ms when other
     * requests produce locations sooner.
     */
    private static final long POLLING_FREQ = 1000 * 30;
    private static final long FASTEST_UPDATE_FREQ = 1000 * 5;

    private FusedLocationProviderClient mFusedLocationClient;
    private Launcher mLauncher;

    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;

    public LocationManager(Launcher launcher) {
        mLauncher = launcher;

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(POLLING_FREQ);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_FREQ);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(launcher);


        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One result can hold several locations; each is passed on in list order.
                for (Location location : locationResult.getLocations()) {
                    mLauncher.onLocation(location);
                }
            }
        };
    }

    public void stopLocationUpdates() {
        // Removal works because mLocationCallback keeps the same callback instance that was
        // registered.
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    public void startLocationUpdates() {
        try {
            // A null looper makes callbacks arrive on the calling thread's looper. Without
            // location permission a SecurityException is thrown, which is printed and leaves
            // updates off.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
