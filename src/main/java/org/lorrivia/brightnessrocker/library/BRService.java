/*
 * A service that watches the ring volume, ringer mode, media volume and call volume settings
 * through content observers, each of which may open BRDialog for its stream. The observers are
 * registered once in onStart and removed by unregisterObservers when ServiceController unbinds.
 * ServiceController reaches this service through the LocalBinder returned from onBind.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

public class BRService extends Service
{
	private MediaVolumeObserver  musicObserver;
	private RingerVolumeObserver ringerObserver;
	private CallVolumeObserver   voiceObserver;
	
	private final IBinder binder = new LocalBinder(this);
	
	/**
	 * Called from ServiceController to unregister our volume change observers,
	 * which are registered in onStart.
	 */
	public final void unregisterObservers() {
		// Each observer is unregistered and its field cleared, so a later onStart registers a
		// fresh set.
		getContentResolver().unregisterContentObserver(ringerObserver);
		ringerObserver.finalize();
		ringerObserver = null;
		getContentResolver().unregisterContentObserver(musicObserver);
		musicObserver.finalize();
		musicObserver = null;
		getContentResolver().unregisterContentObserver(voiceObserver);
		voiceObserver.finalize();
		voiceObserver = null;
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	@Override
	public void onCreate()
	{
		// Binding with BIND_AUTO_CREATE calls onCreate but not onStart, so calling it here makes a
		// bound-only service register its observers too.
		onStart(null, 0);
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
  }

  @Override
	public void onStart(Intent intent, int startid) 
	{
		/**
		 * Register the volume observers once.
		 */
		
		if (ringerObserver == null  && musicObserver == null)
		{
			// Register the RingerVolumeObserver
			ringerObserver = new RingerVolumeObserver(this);
			// The ringer observer watches both the ring volume and ringer mode URIs, so switching
			// to silent or vibrate also counts as a change.
			getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_RING), false, ringerObserver);

			// Register the SILENT/VIBRATE/NORMAL RingerVolumeObserver
      getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.MODE_RINGER), false, ringerObserver);

      // Register the MediaVolumeObserver
			musicObserver  = new MediaVolumeObserver(this);
			getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), false, musicObserver);
			
			// Register the CallVolumeObserver
			voiceObserver  = new CallVolumeObserver(this);
			getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.VOLUME_VOICE), false, voiceObserver);			
		}
	}
}
