package com.evriRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrinor.evriRa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen, the beacon box, the GPS minute limit and the navigation drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static List<String> settings() {
		DatabaseHelper db = UsersTest.db();
		List<String> values = db.select("Settings", "Enabled,GPSMINUTES", "", "");
		db.close();
		return values;
	}

	@Test
	public void firstStartMakesTheDatabaseAndShowsItsSettings() {
		ActivityController<evriRa> controller = Robolectric.buildActivity(evriRa.class).setup();
		evriRa main = controller.get();

		assertEquals(Arrays.asList("F", "10"), settings());
		assertFalse(((CheckBox) main.findViewById(R.id.cbListen)).isChecked());
		assertEquals("0", ((TextView) main.findViewById(R.id.edtUsersEnabled)).getText().toString());
		assertEquals("10", ((TextView) main.findViewById(R.id.EdtMaxMinutes)).getText().toString());

		// A user enabled elsewhere is counted when the screen comes back.
		UsersTest.addUser("Ann", "5551000", "1234", "T");
		UsersTest.addUser("Bob", "5552000", "4321", "F");
		controller.pause().resume();
		assertEquals("1", ((TextView) main.findViewById(R.id.edtUsersEnabled)).getText().toString());
	}

	@Test
	public void beaconBoxStoresItsStateAndSaysSo() {
		CheckBox box = (CheckBox) Robolectric.buildActivity(evriRa.class).setup().get().findViewById(R.id.cbListen);
		box.performClick();
		assertEquals("Droid Beacon Enabled", ShadowToast.getTextOfLatestToast());
		assertEquals("T", settings().get(0));

		CheckBox again = (CheckBox) Robolectric.buildActivity(evriRa.class).setup().get().findViewById(R.id.cbListen);
		assertTrue(again.isChecked());
		again.performClick();
		assertEquals("Droid Beacon Disabled", ShadowToast.getTextOfLatestToast());
		assertEquals("F", settings().get(0));
	}

	@Test
	public void minuteLimitIsStoredCappedAndNeverZero() {
		EditText minutes = (EditText) Robolectric.buildActivity(evriRa.class).setup().get().findViewById(R.id.EdtMaxMinutes);
		minutes.setText("5");
		assertEquals("5", settings().get(1));
		minutes.setText("123");
		assertEquals("10", minutes.getText().toString());
		assertEquals("10", settings().get(1));
		minutes.setText("0");
		assertEquals("10", settings().get(1));
	}

	@Test
	public void drawerOpensEachScreenAndTheFeedbackMail() {
		evriRa main = Robolectric.buildActivity(evriRa.class).setup().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertTrue(shadowOf(main).clickMenuItem(android.R.id.home));
		// The drawer slides in over the frames a phone would draw.
		for (int frame = 0; frame < 30; frame++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		ListView items = (ListView) main.findViewById(R.id.left_drawer);
		Class<?>[] screens = {UserList.class, HistoryList.class, GPSLocation.class};
		for (int i = 0; i < screens.length; i++) {
			items.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		items.performItemClick(null, 3, 3);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Droid Beacon Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// With no mail app on the phone the start fails and a toast says so.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		items.performItemClick(null, 3, 3);
		assertEquals("Error Starting Email", ShadowToast.getTextOfLatestToast());
	}
}
