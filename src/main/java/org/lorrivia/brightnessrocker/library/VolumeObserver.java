/*
 * Base content observer for a volume setting; subclasses call showVolumeDialogIfAllowed from
 * onChange to open BRDialog for their stream.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;

class VolumeObserver extends ContentObserver
{
	private BRService service;		
	
	public VolumeObserver(BRService service) {
		// The Handler is tied to the constructing thread's looper, so onChange runs on that
		// thread.
		super(new Handler());
		this.service = service;
	}
	
	public final void showVolumeDialogIfAllowed(String prefKey, boolean enabledByDefault, int streamType) {
		Context context = service.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(3);
    
    	// The running tasks are iterated but not used...
        for(Iterator<RunningTaskInfo> i = tasks.iterator(); i.hasNext();) 
    	{	
         RunningTaskInfo task = i.next();
       	}
           	    
        // Requires the VOLUME preference, the stream's own key, no ringing call, no external
        // volume update within five seconds, and BRUtil's approval of the top activity.
        if (	prefs.getBoolean("VOLUME", true) && 
        		prefs.getBoolean(prefKey, enabledByDefault) &&
        		(!BRBroadcastReceiver.isRinging) &&     
        		(!BRBroadcastReceiver.wasRecentlyUpdated()) &&
        		BRUtil.isTopActivityAllowed(context))
        {
        	// Display the dialog for this stream...
        	context.startActivity(BRDialog.buildIntent(context, null, streamType, true));
        }
	}
	
	@Override
	public void finalize() {
		try { super.finalize(); }
		catch (Throwable t) {}
	}
}
