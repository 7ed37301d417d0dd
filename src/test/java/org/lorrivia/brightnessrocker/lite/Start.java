/*
 * Smoke run of the app under Robolectric. It grants the permissions the manifest requests, starts
 * the launch activity through the package's launch intent, and prints that activity's class name.
 * It then prints each top-level preference's title with its value: check boxes give their checked
 * state, text fields their text, and other preferences the data of their intent.
 */
package org.lorrivia.brightnessrocker.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: installs it in its host (Robolectric), opens it from the launcher
 * and prints the settings screen it shows. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packageManager = app.getPackageManager();
		
		// Grant the manifest's permissions, as installing does
		shadowOf(app).grantPermissions(packageManager.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		
		Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast holds only while the launch activity is the lite BRPrefs.
		PreferenceScreen screen = ((BRPrefs)Robolectric.buildActivity(launcher, launch).setup().get()).getPreferenceScreen();
		
		System.out.println(launch.getComponent().getClassName());
		for (int i = 0; i < screen.getPreferenceCount(); i++)
		{
			Preference pref = screen.getPreference(i);
			// Check boxes and text fields are tested first; only the remaining preferences are
			// read through their intent's data.
			Object value = pref instanceof CheckBoxPreference ? ((CheckBoxPreference)pref).isChecked()
					: pref instanceof EditTextPreference ? ((EditTextPreference)pref).getText() : pref.getIntent().getData();
			System.out.println("  " + pref.getTitle() + ": " + value);
		}
		
		// Let the launch's ping, which runs on a thread of its own, reach the stats server
		Thread.sleep(2000);
		// Then runs any main-looper work that came due in the meantime.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
