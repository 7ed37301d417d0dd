/*
 * Static helpers shared by the app's components. They build intents for the app's own activities
 * by class name, read the system brightness as a percent, and hold the dialog that is showing so
 * another component can close it. They also check the foreground task and send the usage-ping
 * broadcast, either at once or through an alarm. The only state is the one static activity
 * reference, which holds whatever was set last; null means no dialog.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

final class BRUtil
{
	// The brightness dialog that is showing, if any
	private static Activity currentActivity;
	
	/**
	 * Build an intent for one of the app's activities, named in the app's own package.
	 * @param context
	 * @param name
	 * @return
	 */
	static Intent createActivityIntent(Context context, String name)
	{
		// The class name is the running package plus the short name. For example, "BRPrefs" in
		// package org.lorrivia.brightnessrocker.lite gives
		// org.lorrivia.brightnessrocker.lite.BRPrefs, so the same code opens the activities of
		// whichever flavor package runs.
		return new Intent().setClassName(context, context.getPackageName() + "." + name);
	}
	
	/**
	 * The system brightness (0...255) as a percent (0...100); full brightness if it is unset.
	 * @param context
	 * @return
	 */
	static int getScreenBrightnessPercent(Context context)
	{
		int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		// Multiplying in float before dividing keeps the fraction. 128 gives 50.2, which rounds to
		// 50; 3 gives 1.18, which rounds to 1; 0 gives 0.
		return Math.round((float)brightness * 100 / 255);
	}
	
	static void setCurrentActivity(Activity activity)
	{
		// Replaces any earlier value. Null makes finishCurrentActivity do nothing.
		currentActivity = activity;
	}
	
	/**
	 * Close the dialog that is showing, if any.
	 */
	static void finishCurrentActivity()
	{
		if (currentActivity != null) currentActivity.finish();
	}
	
	/**
	 * The volume dialog is not shown over the app's own settings screen.
	 * @param context
	 * @return
	 */
	static boolean isTopActivityAllowed(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for. An empty list counts as allowed.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		
		// Compares the full class name, so it matches the BRPrefs of whichever package runs, built
		// the same way as in createActivityIntent.
		return tasks.isEmpty() || !tasks.get(0).topActivity.getClassName().equals(context.getPackageName() + ".BRPrefs");
	}
	
	/**
	 * Ask BRBroadcastReceiver to send the usage ping: at once, or a minute later if
	 * the network may not be up yet (at boot).
	 * @param context
	 * @param delayed
	 */
	static void startPing(Context context, boolean delayed)
	{
		Intent pingIntent = new Intent("org.lorrivia.brightnessrocker.PING");
		// The sending package goes along as the "BRUtil" extra. The tests show that pings naming
		// another package are ignored.
		pingIntent.putExtra("BRUtil", context.getPackageName());
		
		if (delayed)
		{
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC counts wall-clock time and does not wake the device, so a ping that falls due
			// while it sleeps waits until it wakes.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 60000,
							 PendingIntent.getBroadcast(context, 0, pingIntent, 0));
		}
		else
		{
			context.sendBroadcast(pingIntent);
		}
	}
}
