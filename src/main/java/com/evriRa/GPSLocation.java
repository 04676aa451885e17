package com.evriRa;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.ixrinor.evriRa.R;

/**
 * Screen showing the phone's current GPS position, updated while it is open.
 */
public class GPSLocation extends ActionBarActivity implements LocationListener {
	private LocationManager mLocationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpslocation);
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null)
			onLocationChanged(last);
		else
			((TextView) findViewById(R.id.txtLocation)).setText("Waiting for GPS..");
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationManager.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setText("Latitude: " + location.getLatitude() + "\nLongitude: " + location.getLongitude());
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
