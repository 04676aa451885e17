package com.evriRa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixrinor.evriRa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, under Robolectric: the manifest's launcher activity, then prints
 * what the main screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> main = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launch).setup().get();

		System.out.println("Started " + launcher.activityInfo.name + " (" + screen.getTitle() + ")");
		System.out.println("Beacon enabled: " + ((CheckBox) screen.findViewById(R.id.cbListen)).isChecked());
		System.out.println("Enabled users: " + ((TextView) screen.findViewById(R.id.edtUsersEnabled)).getText());
		System.out.println("GPS minute limit: " + ((TextView) screen.findViewById(R.id.EdtMaxMinutes)).getText());
	}
}
