/*
 * Button listener for the BRPrefs error dialogs that does nothing beyond letting the dialog close.
 */
package org.lorrivia.brightnessrocker.library;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{	
	    // Nothing to do; the dialog closes itself.
	}
}
