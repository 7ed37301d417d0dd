/*
 * Keeps one ongoing notification with a brightness bar that opens BRDialog, showing or cancelling
 * it as the NOTIFICATION and ENABLED preferences require. All state is static. The first
 * showNotification call caches the context and NotificationManager, and later calls use that
 * cached context. showNotification builds the notification and hands off to
 * updateNotificationProgress. That method sets the bar, asks widgets to refresh and posts the
 * notification.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import org.lorrivia.brightnessrocker.lite.R;

public final class NotificationHelper
{
    // Shows an ongoing notification that opens the brightness dialog
    
    private static int notificationId = 1;
    private static Notification notification;
	private static NotificationManager notificationManager;    
    private static Context appContext;

    /**
     * This static helper handles both starting and stopping the sticky brightness notification
     * as required by the settings.
     * @param context
     */
    public static void showNotification(Context context)
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	// On the first call, remember the context and set up the notificationManager.
    	// The appContext is used elsewhere in this class for updating the widget.
    	if(notificationManager == null)
    	{
    		// Only the first context is kept; later callers' contexts are used for reading
    		// preferences only.
    		appContext = context;
    		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	
    	if (prefs.getBoolean("NOTIFICATION", false) && prefs.getBoolean("ENABLED", true))
		{
    		int brightness = BRUtil.getScreenBrightnessPercent(appContext);
    		String contentText = appContext.getString(R.string.notification_started);
    		
			long when = System.currentTimeMillis();
			notification = new Notification(R.drawable.icon_status, contentText, when);
			// NO_CLEAR and ONGOING keep the user from dismissing the entry.
			notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

			notification.contentView = new RemoteViews(appContext.getPackageName(), R.layout.status);
			
			try
			{				
		    	Intent dialogIntent = BRDialog.buildIntent(appContext, null, -1, false);
		    	
		    	notification.contentIntent = PendingIntent.getActivity(appContext, 0, dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            
				// The notification is already set at this point, so this goes straight to the
				// update branch and posts it; the null context is not used on that path.
				updateNotificationProgress(null, brightness);
			}
			// The notification is simply not shown if this fails
			catch (Exception e) {}
		}
    	else
    	{
    		// Cancelling when nothing is shown has no effect.
    		notificationManager.cancel(notificationId);
    		notification = null;
    	}
    }
    
    /**
     * Updates the status notification AND the widget...
     * @param progress
     */
    public static void updateNotificationProgress(Context context, int progress)
    {
    	// If the notification is not showing, then we need to call showNotification to create it
    	if (notification == null) 
    	{
    		// Building a new notification reads the current screen brightness, so the progress
    		// argument is not used on this path.
    		showNotification(context);
    	}
    	else
    	{
	        // Update the brightness shown in the notification
	        notification.contentView.setProgressBar(R.id.status_progress, 100, progress, false);
	        
	        appContext.sendBroadcast(new Intent("org.lorrivia.brightnessrocker.UPDATE_WIDGET"));
	        notificationManager.notify(notificationId, notification);	      
    	}
	}	
}
