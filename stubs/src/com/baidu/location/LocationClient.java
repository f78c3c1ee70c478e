/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which can't be had here.
 * It hands on to Android's own LocationManager: a request answers with the last known location of the GPS
 * provider (when the option opens GPS) or else the network provider. Coordinates are passed on as Android
 * gives them (no Baidu coordinate conversion). With no known location the listeners get null. Only the members the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";
	/** requestLocation 的返回值：已发起 */
	private static final int REQUEST_OK = 0;
	/** requestLocation 的返回值：未 start */
	private static final int REQUEST_NOT_STARTED = 1;
	/** requestLocation 的返回值：没有监听器 */
	private static final int REQUEST_NO_LISTENER = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	/**
	 * 发起一次定位，结果在主线程上交给监听器。
	 */
	public int requestLocation() {
		if (!started) {
			return REQUEST_NOT_STARTED;
		}
		synchronized (listeners) {
			if (listeners.isEmpty()) {
				return REQUEST_NO_LISTENER;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				List<BDLocationListener> targets;
				synchronized (listeners) {
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return REQUEST_OK;
	}

	private BDLocation locate() {
		Location last = lastKnownLocation();
		if (last == null) {
			Log.w(TAG, "no last known location");
			return null;
		}
		return new BDLocation(last.getLatitude(), last.getLongitude());
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			Location location = null;
			if (option.openGps) {
				location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (location == null) {
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			return location;
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "provider missing", e);
			return null;
		}
	}
}
