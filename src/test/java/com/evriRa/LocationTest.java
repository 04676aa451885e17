package com.evriRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinor.evriRa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The texted PIN, the location texted back, the history and the current location. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
	final Application app = RuntimeEnvironment.getApplication();

	void sql(String table, String fields, String values) {
		DatabaseHelper db = UsersTest.db();
		db.insertRecord(table, fields, values);
		db.close();
	}

	List<String> requests() {
		DatabaseHelper db = UsersTest.db();
		List<String> rows = db.select("LocationRequest", "PhoneNumber,Sent", "", "RequestID");
		db.close();
		return rows;
	}

	/** A GSM SMS-DELIVER PDU as the radio hands it on: from a national number, text in UCS-2. */
	static byte[] pdu(String from, String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {0x00, 0x04, (byte) from.length(), (byte) 0x81});
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		out.write(new byte[] {0x00, 0x08, 0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00});
		byte[] text = body.getBytes("UTF-16BE");
		out.write(text.length);
		out.write(text);
		return out.toByteArray();
	}

	/** Delivers a text as the phone does, and returns the service it started, if any. */
	Intent text(String from, String body) throws Exception {
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {pdu(from, body)}));
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The phone's SmsManager outlives a test: forget the texts of the one before. */
	@Before
	public void forgetSentTexts() {
		sms().clearLastSentTextMessageParams();
	}

	@Test
	public void aKnownUsersPinRecordsOneRequestAndStartsTheService() throws Exception {
		evriRa main = Robolectric.buildActivity(evriRa.class).setup().get();
		UsersTest.addUser("Ann", "5551000", "1234", "T");
		UsersTest.addUser("Bob", "5552000", "4321", "F");
		assertNull(text("5551000", "1234"));

		main.findViewById(R.id.cbListen).performClick();
		assertNull(text("5551000", "9999"));
		assertNull(text("5552000", "4321"));
		assertEquals(Arrays.asList(), requests());

		Intent service = text("5551000", "1234");
		assertEquals(GPSService.class.getName(), service.getComponent().getClassName());
		assertEquals(Arrays.asList("5551000", "F"), requests());
		assertEquals(GPSService.class.getName(), text("5551000", "1234").getComponent().getClassName());
		assertEquals(Arrays.asList("5551000", "F"), requests());
	}

	LocationManager locations() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void aFixIsTextedToEveryPendingRequest() {
		Robolectric.buildActivity(evriRa.class).setup();
		sql("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'5551000','F','12-16-2026 9:00 AM'");
		sql("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'5552000','F','12-16-2026 9:01 AM'");
		sql("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'5553000','T','12-15-2026 8:00 AM'");
		GPSService service = Robolectric.buildService(GPSService.class).create().startCommand(0, 1).get();

		shadowOf(locations()).simulateLocation(fix(48.85, 2.35));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("5551000", "T", "5552000", "T", "5553000", "T"), requests());
		assertEquals("5552000", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(sms().getLastSentTextMessageParams().getText().contains("48.85, 2.35"));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(Arrays.asList(), shadowOf(locations()).getLocationUpdateListeners());
	}

	@Test
	public void atTheMinuteLimitTheLastKnownPositionIsSentIfThereIsOne() {
		EditText minutes = (EditText) Robolectric.buildActivity(evriRa.class).setup().get().findViewById(R.id.EdtMaxMinutes);
		minutes.setText("2");
		sql("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'5551000','F','12-16-2026 9:00 AM'");
		GPSService service = Robolectric.buildService(GPSService.class).create().startCommand(0, 1).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertNull(sms().getLastSentTextMessageParams());
		assertEquals(Arrays.asList("5551000", "F"), requests());
		assertTrue(shadowOf(service).isStoppedBySelf());

		shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.7, -74.0));
		Robolectric.buildService(GPSService.class).create().startCommand(0, 2);
		ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
		assertNull(sms().getLastSentTextMessageParams());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(sms().getLastSentTextMessageParams().getText().contains("40.7, -74.0"));
		assertEquals(Arrays.asList("5551000", "T"), requests());
	}

	@Test
	public void historyListsTheRequestsNewestFirst() {
		sql("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'5551000','T','12-15-2026 8:00 AM'");
		sql("LocationRequest", "PhoneNumber,Sent,RequestDateTime", "'5552000','F','12-16-2026 9:01 AM'");
		ListView history = (ListView) Robolectric.buildActivity(HistoryList.class).setup().get().findViewById(R.id.lstHistory);
		assertEquals(2, history.getCount());
		assertEquals("5552000  12-16-2026 9:01 AM  Pending", history.getItemAtPosition(0));
		assertEquals("5551000  12-15-2026 8:00 AM  Sent", history.getItemAtPosition(1));
	}

	@Test
	public void gpsLocationShowsTheCurrentFix() {
		ActivityController<GPSLocation> controller = Robolectric.buildActivity(GPSLocation.class).setup();
		TextView shown = (TextView) controller.get().findViewById(R.id.txtLocation);
		assertEquals("Waiting for GPS..", shown.getText().toString());
		shadowOf(locations()).simulateLocation(fix(51.5, -0.12));
		ShadowLooper.idleMainLooper();
		assertEquals("Latitude: 51.5\nLongitude: -0.12", shown.getText().toString());
		controller.pause();
		assertEquals(Arrays.asList(), shadowOf(locations()).getLocationUpdateListeners());
	}
}
