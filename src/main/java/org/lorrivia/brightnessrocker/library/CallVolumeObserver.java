/*
 * Opens the dialog for the voice call stream when the call volume changes, unless the CALL
 * preference is off, which is its default.
 */
package org.lorrivia.brightnessrocker.library;

import android.media.AudioManager;

final class CallVolumeObserver extends VolumeObserver
{
	CallVolumeObserver(BRService service) {
		super(service);
	}
	
	/**
	 * Handles changes to the call volume setting.
	 */	
	@Override
	public final void onChange(boolean selfChange) 
	{
		super.showVolumeDialogIfAllowed("CALL", false, AudioManager.STREAM_VOICE_CALL);
	}
}
