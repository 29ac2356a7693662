package com.mivavel.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mivavel.db.BaiduCityDAO;
import com.mivavel.db.CoordinateDAO;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 定位：取得设备位置和所在城市，存入当前用户数据库的 coordinate 表（经纬度 + 城市ID、省ID）。
 * Each getInstance call gives a new tool with its own listener, so one screen stopping its tool
 * does not stop another screen's.
 */
public class LocationTool implements LocationListener {
	private static final String TAG = "LocationTool";
	/**
	 * Updates at most once a minute, and only after moving 100 m.
	 */
	private static final long MIN_TIME = 60 * 1000;
	private static final float MIN_DISTANCE = 100;

	private Context context;
	private LocationManager locationManager;
	private Location location;
	private boolean started = false;

	private LocationTool(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationTool getInstance(Context context) {
		return new LocationTool(context);
	}

	/**
	 * Saves the last known position at once (when there is one), then listens for updates from
	 * every enabled provider on the main thread; each update is saved too.
	 */
	public LocationTool start() {
		if (started) {
			return this;
		}
		started = true;
		Location last = getLastKnownLocation();
		if (last != null) {
			onLocationChanged(last);
		}
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this,
						Looper.getMainLooper());
			} catch (SecurityException e) {
				Log.e(TAG, "no permission for " + provider);
			}
		}
		return this;
	}

	public boolean isStart() {
		return started;
	}

	public void stop() {
		locationManager.removeUpdates(this);
		started = false;
	}

	/**
	 * Saves the newest position known now (this tool's latest or the system's last known) into
	 * the database of the user logged in now; nothing happens when no position is known yet.
	 */
	public void doLocation() {
		Location last = getLastKnownLocation();
		if (last != null && (location == null || last.getTime() > location.getTime())) {
			location = last;
		}
		if (location != null) {
			save(location);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		save(location);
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

	/**
	 * The newest of the providers' last known positions, or null.
	 */
	private Location getLastKnownLocation() {
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (SecurityException e) {
				Log.e(TAG, "no permission for " + provider);
			}
		}
		return newest;
	}

	/**
	 * Maps the city name to the app's city and province IDs (0 when unknown) and replaces the
	 * stored coordinate.
	 */
	private void save(Location location) {
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		Map<String, Integer> ids = new BaiduCityDAO(context).getIDs(getCityName(lat, lon));
		int cityID = ids.get("cityID") != null ? ids.get("cityID") : 0;
		int provinceID = ids.get("provinceID") != null ? ids.get("provinceID") : 0;
		new CoordinateDAO(context).saveCoordinate(lat, lon, cityID, provinceID);
	}

	/**
	 * 城市名，如"北京市"；直辖市没有 locality 时用省级名称。Null when the geocoder knows nothing.
	 */
	private String getCityName(double lat, double lon) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(lat, lon, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address address = addresses.get(0);
			if (!TextUtils.isEmpty(address.getLocality())) {
				return address.getLocality();
			}
			return address.getAdminArea();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
