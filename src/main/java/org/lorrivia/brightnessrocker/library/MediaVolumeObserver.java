/*
 * Content observer that, on any change to the watched setting, hands off to the shared
 * VolumeObserver check for the music stream under the "MEDIA" preference key.
 */
package org.lorrivia.brightnessrocker.library;

import android.media.AudioManager;

final class MediaVolumeObserver extends VolumeObserver
{
	MediaVolumeObserver(BRService service) {
		super(service);
	}
	
	/**
	 * Handles changes to the media volume setting.
	 */	
	@Override
	public final void onChange(boolean selfChange) 
	{
		super.showVolumeDialogIfAllowed("MEDIA", true, AudioManager.STREAM_MUSIC);
	}
}
