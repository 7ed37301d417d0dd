/*
 * Robolectric tests of the settings screen and what it drives: opening it from the launcher, its
 * preference list, the check on the hide-delay input, and the store link. They also cover the
 * ongoing brightness notification, the boot broadcast and the usage ping. openSettings starts
 * whatever the package's launch intent names, so the manifest decides which activity opens.
 */
package org.lorrivia.brightnessrocker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.lorrivia.brightnessrocker.lite.R;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings screen, the notification, boot and the usage ping.
 */
public class SettingsTest extends AppTest
{
	PreferenceActivity openSettings() throws Exception
	{
		return (PreferenceActivity)start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
	}
	
	@Test
	public void launcherOpensSettingsShowsNotificationAndPings() throws Exception
	{
		// The notification preference is set before opening, so the test checks that the launch
		// itself shows the notification.
		prefs.edit().putBoolean("NOTIFICATION", true).commit();
		PreferenceActivity settings = openSettings();
		
		assertEquals("org.lorrivia.brightnessrocker.lite.BRPrefs", settings.getClass().getName());
		// Each key must name a preference on the screen. The key is the assertion message, so a
		// failure says which one is missing.
		for (String key : new String[] { "ENABLED", "VOLUME", "MEDIA", "RINGER", "CALL", "NOTIFICATION", "DELAY", "MORE_APPS" })
		{
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals(1, notifications().size());
		// Opening the app sends the first ping and records that the install ping went out.
		assertTrue(prefs.getBoolean("INSTALL_PING_SENT", false));
		// No observer service from Android 2.2 on
		assertNull(shadowOf(app).getNextStartedService());
	}
	
	@Test
	public void hideDelayKeepsWholeSecondsOfAtLeastTheMinimum() throws Exception
	{
		// With the screen open, a whole number such as "5" written to DELAY stays as written and
		// no error dialog appears.
		openSettings();
		prefs.edit().putString("DELAY", "5").commit();
		assertEquals("5", prefs.getString("DELAY", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		
		// Text that is not a number brings the bad-number message and resets DELAY to the default.
		prefs.edit().putString("DELAY", "soon").commit();
		assertEquals(app.getString(R.string.bad_number_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(app.getString(R.string.def_delay_sec), prefs.getString("DELAY", null));
		
		// 0 falls below the minimum. It is rejected with the negative-number message and also
		// reset to the default.
		prefs.edit().putString("DELAY", "0").commit();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(app.getString(R.string.neg_number_msg), shadowOf(error).getMessage());
		assertEquals(app.getString(R.string.def_delay_sec), prefs.getString("DELAY", null));
	}
	
	@Test
	public void moreAppsOpensTheStoreSearch() throws Exception
	{
		PreferenceActivity settings = openSettings();
		// Position 7 is the eighth item, MORE_APPS in the key list above. Clicking it opens a view
		// intent for the store search.
		settings.getListView().performItemClick(null, 7, 0);
		
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/search?q=pub:\"Sample Developer\"", store.getData().toString());
	}
	
	@Test
	public void notificationShowsBrightnessOpensDialogAndGoesWhenOff() throws Exception
	{
		// 128 of 255 gives 50 percent on the notification's bar.
		setBrightness(128);
		openSettings();
		// Turning the preference on while the screen is open posts the notification at once.
		prefs.edit().putBoolean("NOTIFICATION", true).commit();
		
		Notification notification = notifications().get(0);
		// The ongoing flag keeps the user from clearing the notification.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View status = notification.contentView.apply(app, null);
		assertEquals(50, ((ProgressBar)status.findViewById(R.id.status_progress)).getProgress());
		assertEquals("org.lorrivia.brightnessrocker.lite.BRDialog",
					 shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		
		// Turning the app off removes the notification.
		prefs.edit().putBoolean("ENABLED", false).commit();
		assertTrue(notifications().isEmpty());
		// Letting go of the dialog's seek bar does not bring it back
		NotificationHelper.updateNotificationProgress(app, 10);
		assertTrue(notifications().isEmpty());
	}
	
	@Test
	public void bootShowsNotificationAndSchedulesPing()
	{
		prefs.edit().putBoolean("NOTIFICATION", true).commit();
		// Boot posts the notification when its preference is on and starts no service.
		send(new Intent("android.intent.action.BOOT_COMPLETED"));
		
		assertEquals(1, notifications().size());
		assertNull(shadowOf(app).getNextStartedService());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The alarm is set about a minute ahead. Checking for more than 50 seconds leaves slack
		// for time that passes during the test.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);
		Intent ping = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("org.lorrivia.brightnessrocker.PING", ping.getAction());
		assertEquals(app.getPackageName(), ping.getStringExtra("BRUtil"));
		// Boot only schedules the ping, so nothing has been sent yet and the install flag stays
		// unset.
		assertFalse(prefs.contains("INSTALL_PING_SENT"));
	}
	
	@Test
	public void pingIsInstallFirstThenPingForThisPackageOnly()
	{
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The ping carries the device id, which needs READ_PHONE_STATE; here the id is "device1".
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device1");
		Intent ping = new Intent("org.lorrivia.brightnessrocker.PING");
		
		// A ping that names another package is ignored and builds no URL.
		send(new Intent(ping).putExtra("BRUtil", "some.other.app"));
		assertNull(BRBroadcastReceiver.pingUrl);
		
		// The first accepted ping is an install carrying the package, version and device id. The
		// second is a plain ping.
		send(new Intent(ping).putExtra("BRUtil", app.getPackageName()));
		assertEquals("http://stats.example/ping.php?t=install&p=org.lorrivia.brightnessrocker.lite&v=1&u=device1",
					 BRBroadcastReceiver.pingUrl.toString());
		send(new Intent(ping).putExtra("BRUtil", app.getPackageName()));
		assertTrue(BRBroadcastReceiver.pingUrl.toString().contains("?t=ping&"));
	}
}
