/*
 * Switches the system brightness mode when the dialog's auto-brightness checkbox toggles. It
 * enables the slider only in manual mode, re-applies the current brightness and asks widgets to
 * refresh. It then shows a toast with the outcome and restarts the dialog's hide timer.
 */
package org.lorrivia.brightnessrocker.library;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Toast;

import org.lorrivia.brightnessrocker.lite.R;

final class AutoBrightnessListener implements CompoundButton.OnCheckedChangeListener
{
	private BRDialog dialog;
	
	AutoBrightnessListener(BRDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) 
	{
    	int id;
    	Context context = dialog.getApplicationContext();
    	
    	try
    	{
    		ContentResolver contentResolver = context.getContentResolver();
	    	
	    	if (isChecked)
	    	{
		        Settings.System.putInt(contentResolver, 
									   Settings.System.SCREEN_BRIGHTNESS_MODE, 
									   Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	    		
		        // The slider is disabled while automatic mode is on, which matches the state
		        // BRDialog.onCreate sets up when the mode is already automatic.
		        dialog.seekBar.setEnabled(false);
		        id = R.string.auto_checked;
	    	}
	    	else
	    	{
	    		Settings.System.putInt(contentResolver, 
	    							   Settings.System.SCREEN_BRIGHTNESS_MODE, 
	    							   Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	    		
		        dialog.seekBar.setEnabled(true);
		        id = R.string.auto_unchecked;
	    	}
	    	
            /**
             * Changing the brightness mode does not call onProgressChanged, so call it with the
             * current brightness to trigger the brightness being applied.
             */
            dialog.onProgressChanged(dialog.seekBar, dialog.brightness, false);
	        
	    	context.sendBroadcast(new Intent("org.lorrivia.brightnessrocker.UPDATE_WIDGET"));	    	
    	}
    	// Send a toast for an auto-brightness failure...
    	catch (Exception e)
    	{
    		// If any step above throws, the slider and widget may be left as they were and only
    		// the failure message is shown.
    		id = R.string.auto_failed;
    	}
    	
    	Toast.makeText(dialog.getApplicationContext(),id,Toast.LENGTH_SHORT).show();

    	// onProgressChanged cancelled the hide timer, so it must be restarted here or a fading
    	// dialog would stay open.
    	dialog.resetHideTimer();
	}
}
