/*
 * Runs on the dialog's UI handler and sets the window brightness from the dialog's 1 to 100 value;
 * for example, 50 becomes 0.5.
 */
package org.lorrivia.brightnessrocker.library;

import android.view.WindowManager;

final class BrightnessApplier implements Runnable
{
	private BRDialog dialog;
	
	BrightnessApplier(BRDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		// Change the window attributes.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.screenBrightness = ((float) dialog.brightness)/100;
		dialog.getWindow().setAttributes(lp);
	}
}
