/*
 * Feeds the launcher with device locations from the fused location provider. The constructor only
 * prepares the request and callback; updates flow once startLocationUpdates is called and end with
 * stopLocationUpdates, which has to pass the same callback object kept in mLocationCallback.
 */
package com.hx.voxalauncher;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationManager {
	
	private Launcher mLauncher;
	private LocationRequest mLocationRequest;
	private FusedLocationProviderClient mFusedLocationClient;
	private LocationCallback mLocationCallback;
	
	public LocationManager(Launcher launcher) {
		mLauncher = launcher;
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Intervals are in milliseconds: an update about every 30 s, accepted no faster than every
		// 5 s.
		mLocationRequest.setInterval(30000);
		mLocationRequest.setFastestInterval(5000);
		mFusedLocationClient = LocationServices.getFusedLocationProviderClient(launcher);

		mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // One result can batch several fixes; each is handed to the launcher in order.
                for (Location location : locationResult.getLocations()) {
                	mLauncher.onLocation(location);
                }
            }
        };
	}
	
	public void stopLocationUpdates() {
		mFusedLocationClient.removeLocationUpdates(mLocationCallback);
	}
	
	public void startLocationUpdates() {
		try {
			// A null looper means delivery on the calling thread's looper; without location
			// permission the SecurityException is printed and no updates start.
			mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
