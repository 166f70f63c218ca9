package net.renvonia.gdispatch.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Location source for TtxNetInterface: GPS and network fixes from LocationManager, handed on as BDLocation.
 * While GPS fixes keep coming, network fixes are dropped, so one best fix reaches the listeners.
 */
public class BDLocationService {
	private static final Logger logger = LoggerFactory.getLogger();
	private static final long MIN_TIME_MS = 1000;
	private static final long GPS_FRESH_MS = 10000;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final SensorManager mSensorManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private float mHeading = 0;
	private long mLastGpsTime = 0;

	public BDLocationService(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		requestUpdates(LocationManager.GPS_PROVIDER, Manifest.permission.ACCESS_FINE_LOCATION);
		requestUpdates(LocationManager.NETWORK_PROVIDER, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	public void stop() {
		mLocationManager.removeUpdates(mLocationListener);
		mSensorManager.unregisterListener(mSensorListener);
	}

	/** The compass heading gives the direction of fixes that carry no bearing. */
	public void initOrientationListener() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	private void requestUpdates(String provider, String permission) {
		if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED
				|| !mLocationManager.getAllProviders().contains(provider)) {
			logger.debug("BDLocationService no " + provider + " provider");
			return;
		}
		mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0, mLocationListener, Looper.getMainLooper());
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
			long now = SystemClock.elapsedRealtime();
			if (gps) {
				mLastGpsTime = now;
			} else if (mLastGpsTime != 0 && now - mLastGpsTime < GPS_FRESH_MS) {
				return;
			}
			BDLocation bd = new BDLocation();
			bd.setLatitude(location.getLatitude());
			bd.setLongitude(location.getLongitude());
			bd.setSpeed(location.getSpeed() * 3.6f); // m/s -> km/h
			bd.setDirection(location.hasBearing() ? location.getBearing() : mHeading);
			bd.setLocType(gps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
			for (BDLocationListener listener : mListeners) {
				listener.onReceiveLocation(bd);
			}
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

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			mHeading = event.values[0];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
