/*
 * Base for the Robolectric tests. Before each test it fetches the application and its default
 * preferences and sets the app classes' static fields back to their starting values. The helpers
 * then drive the app as the system would: starting an activity from an intent, broadcasting and
 * running the main looper until receivers finish, and writing the brightness setting. They also
 * read back the posted notifications and whether any widget-update broadcast went out.
 */
package org.lorrivia.brightnessrocker.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The app as Robolectric installs it, with the static state that lasts from one test to the next reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	Application app;
	SharedPreferences prefs;
	
	@Before
	public void resetApp()
	{
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
		ReflectionHelpers.setStaticField(NotificationHelper.class, "notification", null);
		// Zero times mean no volume change or update has been seen, so the timing windows of an
		// earlier test cannot block this one.
		ReflectionHelpers.setStaticField(BRBroadcastReceiver.class, "lastVolumeChangeTime", 0L);
		ReflectionHelpers.setStaticField(BRBroadcastReceiver.class, "lastUpdateTime", 0L);
		ReflectionHelpers.setStaticField(ServiceController.class, "serviceName", null);
		BRBroadcastReceiver.isRinging = false;
		BRBroadcastReceiver.pingUrl = null;
		BRUtil.setCurrentActivity(null);
	}
	
	/** Starts the activity that the intent names, as the system does. */
	ActivityController<? extends Activity> start(Intent intent) throws Exception
	{
		// Loads the class the intent names, so the flavor subclass itself starts. setup takes it
		// through create, start and resume with the intent attached.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}
	
	void send(Intent intent)
	{
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so without idling the receiver would not
		// yet have run when the test checks its effects.
		idle();
	}
	
	void idle()
	{
		// Runs every task already due on the main looper without moving simulated time forward.
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	void setBrightness(int brightness)
	{
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
	
	List<Notification> notifications()
	{
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}
	
	boolean widgetUpdateSent()
	{
		// Scans every broadcast sent so far in the test, so once any update has gone out this
		// stays true.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
		{
			if ("org.lorrivia.brightnessrocker.UPDATE_WIDGET".equals(sent.getAction())) return true;
		}
		return false;
	}
}
