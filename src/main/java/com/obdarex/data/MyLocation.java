/*
 * Keeps one app-wide copy of the latest location fix. After start, the platform calls
 * onLocationChanged on the main looper; it stores the coordinates and provider code at once. It
 * then looks up city and address on a pool thread and writes them back on the main thread. As a
 * result, city and addr can lag behind the coordinates, and they keep their old values when a
 * lookup fails. Before the first fix, code is 0, both coordinates are 0.0 and the strings are
 * null.
 */
package com.obdarex.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * 当前位置: the last fix of the platform's location providers, with the city and address the
 * Geocoder gives for it. code tells where the fix came from: 0 none yet, 61 GPS, 161 network.
 */
public class MyLocation implements LocationListener {

	/**
	 * Created lazily by getInstance; synchronized, so two threads cannot build two copies.
	 */
	private static MyLocation INSTANCE;

	private int code;
	private double latitude;
	private double lontitude;
	private String city;
	private String addr;
	private Geocoder mGeocoder;

	public static synchronized MyLocation getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MyLocation();
		}
		return INSTANCE;
	}

	/**
	 * 开始定位: asks the GPS and network providers for updates; only the first call does so.
	 */
	public synchronized void start(Context context) {
		// mGeocoder also serves as the "started" flag: it is set only below, so a second call,
		// even with another Context, does nothing.
		if (mGeocoder != null) {
			return;
		}
		// The application context keeps this long-lived singleton from holding on to the calling
		// Activity.
		mGeocoder = new Geocoder(context.getApplicationContext());
		LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				// Updates come at most every 10000 ms and only after a move of 10 m. Passing the
				// main looper makes onLocationChanged run on the main thread, which is the thread
				// the getters are read from.
				lm.requestLocationUpdates(provider, 10000, 10, this, Looper.getMainLooper());
			} catch (RuntimeException e) {
				// 没有该定位方式或没有定位权限
				Log.e("MyLocation", provider + ": " + e);
			}
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		// A GPS fix gives 61; any other provider, here only the network one, gives 161.
		code = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
		latitude = location.getLatitude();
		lontitude = location.getLongitude();
		// 城市和地址由Geocoder在后台查出，不占用界面任务的串行队列
		new AsyncTask<Object, Integer, Address>() {
			@Override
			protected Address doInBackground(Object... params) {
				try {
					// The fix is read from the captured location, not from the fields, so a newer
					// fix arriving meanwhile does not change this lookup.
					List<Address> list = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					return list == null || list.isEmpty() ? null : list.get(0);
				} catch (Exception e) {
					Log.e("MyLocation", "" + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Address address) {
				// A failed or empty lookup leaves the previous city and address in place.
				if (address != null) {
					city = address.getLocality();
					addr = address.getAddressLine(0);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

	public int getCode() {
		return code;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLontitude() {
		return lontitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddr() {
		return addr;
	}
}
