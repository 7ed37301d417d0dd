/*
 * Handles the broadcasts that drive the brightness dialog from outside it: volume key changes,
 * boot, phone ringing state, volume updates from other apps and a usage ping request. Volume
 * changes are paired in time. The first change after a quiet second records its stream, and a
 * follow-up within one second opens BRDialog for that stream. This happens only if the stream's
 * preference is on, the phone is not ringing and BRUtil allows the top activity. Static fields
 * keep this timing, the ringing flag and the ping URL between broadcasts, and VolumeObserver and
 * PingTask read them.
 */
package org.lorrivia.brightnessrocker.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.net.URL;

public class BRBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Time of the last accepted volume change in milliseconds; zero makes the next change count as
     * the first of a new sequence.
     */
    private static long lastVolumeChangeTime = 0;
    /**
     * Time of the last external volume update; wasRecentlyUpdated compares against this.
     */
    private static long lastUpdateTime = 0;

    /**
     * Assigned just before a PingTask thread starts, and PingTask reads it, so it must be set
     * first.
     */
    static URL pingUrl;
    public static boolean isRinging = false;

    private Runnable pingRunnable = new PingTask();
    /**
     * Stream remembered from the first volume change of a sequence; -1 when the intent had no
     * stream extra, which matches no enabled stream.
     */
    private static int streamType;

    /**
     * Checks whether an external volume update was received within the last five seconds.
     * 
     * Used by the volume observers so that the dialog is not shown while another application
     * is changing the volume.
     * @return true if an external volume update arrived recently
     */
	public static boolean wasRecentlyUpdated() { 
		// Example: an update at t=10000 ms makes this true until t=15000.
		return ((System.currentTimeMillis() - lastUpdateTime) <= 5000);  
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
                
        /**
         * If we're handling a volume change event...
         */
		if (action.equals("android.media.VOLUME_CHANGED_ACTION"))
		{
			if(prefs.getBoolean("ENABLED", true) && prefs.getBoolean("VOLUME", true))
			{
				/**
				 * A volume change less than one second after the previous one shows the
				 * dialog for the remembered stream type, if that stream is enabled.
				 */
				if (System.currentTimeMillis()-lastVolumeChangeTime < 1000)
				{			
					if (	(!isRinging) &&
							(((streamType == AudioManager.STREAM_MUSIC) && prefs.getBoolean("MEDIA", true)) ||
							 ((streamType == AudioManager.STREAM_RING) && prefs.getBoolean("RINGER", true)) ||
							 ((streamType == AudioManager.STREAM_VOICE_CALL) && prefs.getBoolean("CALL", false))) &&
							 BRUtil.isTopActivityAllowed(context))
					{
						// Display the dialog for the changed stream
						context.startActivity(BRDialog.buildIntent( context, intent, streamType, true ));
					}
				}
				else
				{
					/**
					 * Otherwise remember the stream type of this change.
					 */
					streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
				}
				
				// Updated on every change while the feature is enabled, so a run of key presses
				// under a second apart keeps showing the dialog.
				lastVolumeChangeTime = System.currentTimeMillis();
			}
		}
		// If we're handling a boot completed event...
		else if (action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			// On boot the service, notification and ping are set up again as the stored
			// preferences require.
			ServiceController.startServiceIfNeeded(context, prefs.getBoolean("ENABLED", true));
	        NotificationHelper.showNotification(context);
	        BRUtil.startPing(context, true);
		}
		else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
		{
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			// Any state other than ringing, such as off-hook or idle, clears the flag that
			// suppresses the dialog.
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				isRinging = true;
			} else {
				isRinging = false;
			}
		}		
		/**
		 * The volume was updated by another application: close the current dialog
		 * and remember when this happened.
		 */
		else if (action.equals("org.openintents.audio.action_volume_update"))
		{
			// Zeroing the time makes the next volume key change start a new sequence rather than
			// show the dialog.
			lastVolumeChangeTime = 0;
			BRUtil.finishCurrentActivity();
			lastUpdateTime = System.currentTimeMillis();
		}
		else if (action.equals("org.lorrivia.brightnessrocker.PING") && context.getPackageName().equals(intent.getStringExtra("BRUtil"))) {
			Log.w("BrightnessRocker","Started sending ping.");
			try
			{				
				String type = "ping";

				// If we have not yet sent an initial "install" ping...
				if(!prefs.contains("INSTALL_PING_SENT"))
				{
					// Set the type to "install"
					type = "install";

					// Remember that the install ping has been sent
					SharedPreferences.Editor editSettings=prefs.edit();
					editSettings.putBoolean("INSTALL_PING_SENT", true);
					editSettings.commit();
				}
				
				TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				PackageInfo pinfo=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				
				// The query carries the ping type, package name, version code and the telephony
				// device identifier.
				String urlString = "http://stats.example/ping.php?" + 
	           					   "t=" + type + "&" +
	           					   "p=" + context.getPackageName() + "&" + 
	         					   "v=" + Integer.toString(pinfo.versionCode) + "&" + 
	         					   "u=" + manager.getDeviceId();

				pingUrl = new URL(urlString);
				
				// The request runs on its own thread because onReceive runs on the main thread;
				// the "Finished" log below is written once the thread starts, not when the request
				// ends.
				Thread pingThread = new Thread(null, pingRunnable);
				pingThread.start();
			}
			// Not the end of the world if the ping won't go through...		
			catch (Exception e) {}
			
			Log.w("BrightnessRocker","Finished sending ping.");

		}
	}
}
