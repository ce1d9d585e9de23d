/*
 * Tracks the device location with the platform LocationManager through static state shared by all
 * callers. startLocationListener subscribes one listener to every enabled provider, the listener
 * stores each fix in lastLocation, and getLocation returns that fix or, before any arrives, the
 * newest last-known fix. stop unsubscribes the listener, but lastLocation keeps its last value.
 */
package com.caldanor.travel.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.caldanor.travel.model.QianbaoLocation;

/**
 * 定位工具，使用系统的 LocationManager
 */
public class QianbaoMapUtil {

	// 位置更新的最小间隔（毫秒）和最小距离（米）
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 100;

	private static LocationManager locationManager = null;
	/**
	 * Written by the listener on the main looper and read by getLocation; stays null until the
	 * first update.
	 */
	private static Location lastLocation = null;

	private static LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			lastLocation = location;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static void initMap(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * 在所有可用的定位方式上监听位置变化
	 */
	public static void startLocationListener(Context context) {
		if (locationManager == null) {
			// The manager is resolved lazily, so calling initMap beforehand is optional.
			initMap(context);
		}
		try {
			// getProviders(true) lists only providers enabled right now; one enabled later is not
			// subscribed until this runs again.
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
						locationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// A missing location permission throws here; it is logged, and the providers not yet
			// reached in the loop stay unsubscribed.
			LogX.getInstance().e("location", "没有定位权限");
		}
	}

	/**
	 * 最近一次的位置：监听到的位置，否则各定位方式中最新的已知位置；都没有时为 null
	 */
	public static QianbaoLocation getLocation(Context context) {
		if (locationManager == null) {
			initMap(context);
		}
		Location location = lastLocation;
		if (location == null) {
			try {
				for (String provider : locationManager.getProviders(true)) {
					Location known = locationManager.getLastKnownLocation(provider);
					// Keeps the fix with the latest timestamp, e.g. a network fix at time 2000
					// wins over a GPS fix at 1000.
					if (known != null && (location == null || known.getTime() > location.getTime())) {
						location = known;
					}
				}
			} catch (SecurityException e) {
				LogX.getInstance().e("location", "没有定位权限");
			}
		}
		if (location == null) {
			return null;
		}
		// Only latitude and longitude are carried over; accuracy, provider and time are dropped.
		return new QianbaoLocation(location.getLatitude(), location.getLongitude(), "");
	}

	public static void stop() {
		if (locationManager != null) {
			// Does nothing before the manager has been resolved.
			locationManager.removeUpdates(locationListener);
		}
	}
}
