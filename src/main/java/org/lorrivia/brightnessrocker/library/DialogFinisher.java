/*
 * Closes the dialog when hideHandler runs it after the hide delay.
 */
package org.lorrivia.brightnessrocker.library;

final class DialogFinisher implements Runnable 
{
	private BRDialog dialog;
	
	DialogFinisher(BRDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		dialog.finish();
	}
}
