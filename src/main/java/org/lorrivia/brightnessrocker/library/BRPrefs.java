/*
 * A settings screen built from the prefs resource that reacts to every preference change. On each
 * change it refreshes the notification, binds or unbinds the volume service to match ENABLED, and
 * checks the DELAY value. A delay that is not a number, or is below the minimum from resources,
 * brings up an error dialog and is replaced by the default. The change listener is registered in
 * onCreate and removed in onDestroy.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.lorrivia.brightnessrocker.lite.R;

abstract public class BRPrefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{	
	/**
	 * Reset the preference to the default number if the user enters the wrong
	 * value.
	 * @param prefs
	 */
	private void resetDelayPreference(SharedPreferences prefs)
	{
		SharedPreferences.Editor editPrefs=prefs.edit();
		// Committing this is itself a preference change, so onSharedPreferenceChanged runs again
		// for the restored default.
		editPrefs.putString("DELAY",getResources().getString(R.string.def_delay_sec));
		editPrefs.commit();
	}
	
	/**
	 * Helper function to show an error dialog to the user...
	 * @param title
	 * @param body
	 */
	private void showErrorDialog(String title, String body)
	{
		AlertDialog errorDialog = new AlertDialog.Builder(this).create();
		errorDialog.setTitle(title);
		errorDialog.setMessage(body);
		// NoOpDialogListener does nothing, so OK only closes the dialog.
		errorDialog.setButton("OK",new NoOpDialogListener());
		errorDialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.prefs);
		setContentView(R.layout.prefs_parent);

	   	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registered on the default preferences, the same store BRDialog reads DELAY from.
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        // Show or hide the notification based on the prefs...
        Context applicationContext = getApplicationContext();
        
        NotificationHelper.showNotification(applicationContext);
        ServiceController.instance.setServiceBound(applicationContext, prefs.getBoolean("ENABLED", true));
        
        // Find the "More Apps" preference and set its action to be that of our Android Market URL.
        Preference moreApps = getPreferenceScreen().findPreference("MORE_APPS");
        // Tapping the "More Apps" entry opens a store search.
        moreApps.setIntent(new Intent(Intent.ACTION_VIEW,
        							   Uri.parse("http://market.android.com/search?q=pub:\"Sample Developer\"")));
        
        BRUtil.startPing(applicationContext, false);
	}	
		
	@Override
    public void onPause()
    {
    	super.onPause();
    }
	
	@Override
	public void onDestroy()
	{
		// Unregistering matches the registration in onCreate, so a destroyed screen gets no
		// further callbacks.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
	{
		// Show or hide the notification based on the prefs...
        Context applicationContext = getApplicationContext();
        
        // This runs for any key, not just DELAY, so every change rechecks the notification and
        // service state.
        NotificationHelper.showNotification(applicationContext);
        ServiceController.instance.setServiceBound(applicationContext, prefs.getBoolean("ENABLED", true));
		
		// The delay must be a number of at least the minimum delay
		// to ensure that the window stays up long enough.
		String delaySecondsString = prefs.getString("DELAY", getResources().getString(R.string.def_delay_sec));
		String minDelaySecondsString = getResources().getString(R.string.min_delay_sec);
		boolean delaySuccess = true;
		
		try
		{
			// Example: "abc" fails here and shows the bad-number message, while a number below the
			// minimum throws MinDelayException and shows the other message.
			int delaySeconds = Integer.parseInt(delaySecondsString);
			// The minimum is a string resource parsed on each change; a non-numeric resource would
			// also land in the NumberFormatException branch.
			int minDelaySeconds = Integer.parseInt(minDelaySecondsString);
			
			// Check to see if the user's delay preference is less than what we 
			// recommend...
			if (delaySeconds < minDelaySeconds) throw new MinDelayException();
		}
		// The user didn't enter a number...
		catch (NumberFormatException e)
		{
			delaySuccess = false;
	        showErrorDialog(getString(R.string.error_number),getString(R.string.bad_number_msg));
		}
		// The delay is below the minimum...
		catch (MinDelayException e)
		{
			delaySuccess = false;
	        showErrorDialog(getString(R.string.error_number),getString(R.string.neg_number_msg));
		}		
		
		// If the delay was not valid, reset the preference back to default...
		if (!delaySuccess) resetDelayPreference(prefs);
	}
	
}
