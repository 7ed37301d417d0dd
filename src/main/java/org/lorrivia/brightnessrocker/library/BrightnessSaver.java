/*
 * Writes the dialog's brightness to the system setting off the UI thread, then posts
 * BrightnessApplier to the dialog's handler.
 */
package org.lorrivia.brightnessrocker.library;

import android.provider.Settings;

final class BrightnessSaver implements Runnable
{	
	private BRDialog dialog;
	
	BrightnessSaver(BRDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run() 
	{
		// Scale the brightness from 0...100 to 0...255...
		int brightnessNew = Math.round((float)dialog.brightness / 100 * 255);
	
		// ...and set it
		Settings.System.putInt(dialog.getContentResolver(), 
			        			Settings.System.SCREEN_BRIGHTNESS,
			        			brightnessNew);
	
		dialog.brightnessHandler.post(dialog.applyBrightnessRunnable);
	}
}
