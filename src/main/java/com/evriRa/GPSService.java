package com.evriRa;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.List;

/**
 * Started by SmsReceiver: waits for a GPS fix, no longer than Settings.GPSMINUTES, then texts the
 * location to every LocationRequest not yet sent and marks them sent. With no position at all the
 * requests stay pending for the next run.
 */
public class GPSService extends Service implements LocationListener {
	private LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTimeout = new Runnable() {
		public void run() {
			finishRequests(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A request that comes while a fix is awaited is answered with that fix.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mHandler.postDelayed(mTimeout, Integer.parseInt(getGPSMaxMinutes()) * 60000L);
		}
		return START_NOT_STICKY;
	}

	private String getGPSMaxMinutes() {
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		myDbHelper.openDataBase();
		List<String> minutes = myDbHelper.select("Settings", "GPSMINUTES", "", "");
		myDbHelper.close();
		return minutes.get(0);
	}

	private void finishRequests(Location location) {
		mHandler.removeCallbacks(mTimeout);
		mLocationManager.removeUpdates(this);
		if (location != null)
			sendLocation(location);
		stopSelf();
	}

	private void sendLocation(Location location) {
		String strMessage = "Phone location: " + location.getLatitude() + ", " + location.getLongitude();
		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		SQLiteDatabase db = myDbHelper.getWritableDatabase();
		Cursor pending = db.query("LocationRequest", new String[] {"RequestID", "PhoneNumber"},
				"Sent = ?", new String[] {"F"}, null, null, null);
		ContentValues sent = new ContentValues();
		sent.put("Sent", "T");
		while (pending.moveToNext()) {
			SmsManager.getDefault().sendTextMessage(pending.getString(1), null, strMessage, null, null);
			db.update("LocationRequest", sent, "RequestID = ?", new String[] {pending.getString(0)});
		}
		pending.close();
		myDbHelper.close();
	}

	public void onLocationChanged(Location location) {
		finishRequests(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
