/*
 * A home-screen widget provider that redraws every widget instance with a screen brightness bar
 * and a tap target. The tap opens BRDialog with no stream and no auto-hide. Any broadcast the
 * provider receives triggers the redraw, including enabling.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import org.lorrivia.brightnessrocker.lite.R;

public class BRWidget extends AppWidgetProvider 
{
	/**
	 * Re-renders the Widget.
	 * 
	 * @param context
	 */
	private static void updateWidgetViews(Context context) 
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName widgetName = new ComponentName(context, BRWidget.class);
		int ids[] = manager.getAppWidgetIds(widgetName);
		
		// FLAG_UPDATE_CURRENT reuses one pending intent with request code 0 and refreshes its
		// extras.
		views.setOnClickPendingIntent(R.id.widget_icon, PendingIntent.getActivity(context, 0, 
				  					  BRDialog.buildIntent(context, null, -1, false),
									  PendingIntent.FLAG_UPDATE_CURRENT));

		// Show the brightness unless automatic brightness is on; if the mode can't be read,
		// show it anyway...
		try
		{	
			if (Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			       // With automatic brightness on, the bar is not set and keeps whatever the
			       // layout shows.
			       views.setProgressBar(R.id.widget_progress, 100, BRUtil.getScreenBrightnessPercent(context), false);
			}	        	
		}
		catch (Exception e) {
			views.setProgressBar(R.id.widget_progress, 
	        	       				 100, 
	        	       				 BRUtil.getScreenBrightnessPercent(context), 
	        	       				 false);
		}

		// Update all of the widgets with the remote views
		manager.updateAppWidget(ids, views);
	}

	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
		updateWidgetViews(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		super.onReceive(context, intent);
		// The base class dispatches the standard widget callbacks first; the redraw then runs for
		// every action, including the app's own update broadcasts.
		updateWidgetViews(context);
	}
}
