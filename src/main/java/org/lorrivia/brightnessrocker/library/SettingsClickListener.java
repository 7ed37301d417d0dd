/*
 * Opens the settings screen from the dialog's link and then closes the dialog. SINGLE_TOP and
 * CLEAR_TOP reuse an existing settings activity. NEW_TASK is needed because the start comes from
 * the application context.
 */
package org.lorrivia.brightnessrocker.library;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class SettingsClickListener implements View.OnClickListener
{
	private BRDialog dialog;
	
	SettingsClickListener(BRDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
        Context context = dialog.getApplicationContext();
        
    	Intent intent = BRUtil.createActivityIntent(context, "BRPrefs");
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK );
    	
		context.startActivity(intent);
		
		dialog.finish();
	}
}
