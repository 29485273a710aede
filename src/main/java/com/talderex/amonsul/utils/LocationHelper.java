/*
 * Returns the device's last known location without requesting a fresh fix. It prefers GPS when
 * fine permission is held and falls back to the network provider under coarse permission. It
 * returns null if neither yields a cached location or anything throws.
 */
package com.talderex.amonsul.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

	private Context context;
	private LocationManager manager;

	public LocationHelper(Context context) {
		this.context = context;
	}

	public Location getLocation() {
		try {
			manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (manager == null) {
				return null;
			}
			Location location;
			// Each provider is queried only when its matching permission is granted.
			if (AppInfoUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location != null)
					return location;
			}
			if (AppInfoUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null)
					return location;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
