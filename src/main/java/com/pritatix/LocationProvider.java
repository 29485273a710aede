package com.pritatix;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the device once for its current location: the network provider when it is on, else GPS.
 * The callback hears the location, or onCurrentInvalid when no provider can give one.
 */
public class LocationProvider {

    public interface LocationCallback {
        void onReceiveLocation(Location location);

        void onCurrentInvalid();
    }

    private final LocationManager mLocationManager;

    public LocationProvider(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void fetch(final LocationCallback callback) {
        String provider = null;
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            callback.onCurrentInvalid();
            return;
        }
        try {
            mLocationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onReceiveLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    callback.onCurrentInvalid();
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission
            callback.onCurrentInvalid();
        }
    }
}
