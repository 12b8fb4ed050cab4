/*
 * Wraps the platform LocationManager: the constructor runs getLocation once, which registers this
 * object for updates from every enabled provider and copies the newest last known fix into
 * location, latitude and longitude. Later getLocation calls only refresh that copy, and
 * onLocationChanged overwrites it whenever a provider reports, so the getters return whichever of
 * the two wrote last. showSettingsAlert builds its dialog on mActivity rather than on mContext.
 */
package talronix.wephrms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Platform location fallback for when the fused provider has nothing. It asks for updates from the
 * GPS and network providers while it lives and reads their last known fixes, GPS first.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates are asked for at most once a second and only after at least one metre of movement.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

	private final Context mContext;
	private final Activity mActivity;
	private LocationManager locationManager;
	private Location location;
	private double latitude = 0.0, longitude = 0.0;
	private boolean canGetLocation = false;
	/**
	 * Guards against registering this listener a second time when getLocation is called again, as
	 * EndTripActivity does right after construction.
	 */
	private boolean updatesRequested = false;

	/**
	 * The activity shows the settings dialog, since the context may be the application's.
	 */
	public GPSTracker(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
		getLocation();
	}

	/**
	 * Refreshes and returns the last known fix, or null when no enabled provider has one.
	 */
	public Location getLocation() {
		try {
			locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			canGetLocation = isGPSEnabled || isNetworkEnabled;

			if (!updatesRequested) {
				updatesRequested = true;
				// Updates are delivered on the main looper, so onLocationChanged runs on the main
				// thread even if getLocation is called elsewhere.
				if (isGPSEnabled)
					requestUpdates(LocationManager.GPS_PROVIDER);
				if (isNetworkEnabled)
					requestUpdates(LocationManager.NETWORK_PROVIDER);
			}

			Location found = null;
			if (isGPSEnabled)
				found = lastKnown(LocationManager.GPS_PROVIDER);
			// The network fix is used only when GPS is off or has no last known fix, even if the
			// network one is newer.
			if (found == null && isNetworkEnabled)
				found = lastKnown(LocationManager.NETWORK_PROVIDER);
			// With no fix the earlier location and coordinates are kept; on a fresh tracker they
			// are null and 0.0.
			if (found != null) {
				location = found;
				latitude = found.getLatitude();
				longitude = found.getLongitude();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	private void requestUpdates(String provider) {
		try {
			locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
					MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// A missing permission is only logged, so the tracker then works from last known fixes
			// alone.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	private Location lastKnown(String provider) {
		try {
			return locationManager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Prefers the stored location over the cached number; both are set together, so they only
	 * differ when no fix was ever found and location is null, giving 0.0.
	 */
	public double getLatitude() {
		if (location != null)
			latitude = location.getLatitude();
		return latitude;
	}

	public double getLongitude() {
		if (location != null)
			longitude = location.getLongitude();
		return longitude;
	}

	/**
	 * True when the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * Offers to open the location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
		alertDialog.setTitle("GPS is settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mActivity.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
