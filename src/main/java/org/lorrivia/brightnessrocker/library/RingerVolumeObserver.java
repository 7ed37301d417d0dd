/*
 * Content observer that, on any change to the watched setting, hands off to the shared
 * VolumeObserver check for the ring stream under the "RINGER" preference key.
 */
package org.lorrivia.brightnessrocker.library;

import android.media.AudioManager;

final class RingerVolumeObserver extends VolumeObserver
{
	RingerVolumeObserver(BRService service) {
		super(service);
	}
	
	/**
	 * Handles changes to the ringer volume setting.
	 */	
	@Override
	public final void onChange(boolean selfChange) 
	{
		super.showVolumeDialogIfAllowed("RINGER", true, AudioManager.STREAM_RING);
	}
}
