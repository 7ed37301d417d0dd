/*
 * An activity shown as a small top-centred panel with a brightness slider, an optional
 * auto-brightness checkbox and a settings link. Dragging clamps the value and starts a thread
 * running BrightnessSaver, which writes the system brightness and then posts BrightnessApplier to
 * brightnessHandler. That handler changes the window brightness on the UI thread. A hide timer on
 * hideHandler finishes the activity after the configured delay. It is cancelled while the slider
 * moves and restarted when dragging stops, on touches inside the window and on new intents. The
 * helper listeners and runnables share the package-private fields brightness, seekBar and
 * brightnessHandler.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.lorrivia.brightnessrocker.lite.R;

abstract public class BRDialog extends Activity implements SeekBar.OnSeekBarChangeListener 
{
	// Handler and delay for auto-hiding the BrightnessRocker dialog..
	private Handler hideHandler;        
	/**
	 * Hide delay in milliseconds, read during onCreate from the "DELAY" preference, which holds
	 * seconds.
	 */
	private int delayMillis;
	
	// Handler for applying the brightness to the window on the UI thread...
	Handler brightnessHandler;
	
	// SeekBar to allow the user to change the brightness by dragging
	SeekBar seekBar;
	
	// Current brightness value
	int brightness;
	
	// Is the dialog auto-hidden?
	private boolean fade = true;
	
	// Percent, number displayed on the seek bar...
	private TextView percentText;
	
	// Link that opens the settings screen...
	private TextView settingsLink;
	
	/**
	 * Size and vertical placement factors - used to determine where to place the 
	 * dialog on the screen 
	 */
	private double windowWidth;
	/**
	 * Example: at density 2.0 the panel is 334 × 2.0 = 668 px wide, unless the screen is narrower.
	 */
	private double baseWidthDp = 334.0;
	private double verticalFactor = 0.9;
	/**
	 * The top offset is (verticalFactor + verticalOffset) × ydpi, so 1.15 × 320 = 368 px at 320
	 * dpi.
	 */
	private double verticalOffset = 0.25;
	private double maxWidthRatio = 1.0;

	// Default display metrics - used to place the dialog on the screen
	protected DisplayMetrics displayMetrics;
	
	// Finishes the dialog when the hide delay has passed.
	private Runnable hideRunnable = new DialogFinisher(this);
	
	// Saves the brightness to the system settings
	private Runnable brightnessSaverRunnable = new BrightnessSaver(this);	
	
	// Indicates which stream type we're going to display for (if any)
	private int streamType;
	
	/**
	 * BrightnessSaver posts this after writing the setting, so the window attributes change on
	 * brightnessHandler's thread.
	 */
	Runnable applyBrightnessRunnable = new BrightnessApplier(this);	
	
	/**
     * Build an intent for this dialog.  The stream type is passed as an int extra in the "STREAMTYPE" key.
     * @param context
     * @param intent
     * @param streamType
     * @param fade - True if window should auto-hide, false if not
     * @return
     */
	public static Intent buildIntent(Context context, Intent intent, int streamType, boolean fade)
	{
		Intent dialogIntent = BRUtil.createActivityIntent(context, "BRDialog");
		// NEW_TASK is needed because callers start this from receivers, observers, widgets and
		// notifications rather than from an activity.
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
							  Intent.FLAG_ACTIVITY_NEW_TASK );
		
		// Source extras are copied first, so the FADE and STREAMTYPE values put after them
		// override any copies.
		if (intent != null && intent.getExtras() != null) dialogIntent.putExtras(intent.getExtras());
		dialogIntent.putExtra("FADE", fade);
		dialogIntent.putExtra("STREAMTYPE",streamType);
		return dialogIntent;
	}
	
	/**
	 * Restart the "hide" timer if we can hide the dialog...
	 */
	final void resetHideTimer()
	{
		// Reconfigure runnable to finish current activity after fade delay
		hideHandler.removeCallbacks(hideRunnable);
		// Removing first keeps only one pending finish; with fade off, the dialog stays until a
		// touch lands outside it or the settings link closes it.
		if (fade) hideHandler.postDelayed(hideRunnable, delayMillis);
	}
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		// Retrieve our context and any extra data...
		Context context = this.getApplicationContext();
		Intent intent = getIntent();
		
		// -1 means no stream, which is how the widget and notification open the dialog.
		streamType = intent.getIntExtra("STREAMTYPE",-1);
		fade = intent.getBooleanExtra("FADE",true);
		
		/**
		 * If we've been passed a stream type, the volume keys control that stream
		 * while the dialog is shown.
		 */
		if (streamType != -1) {
			// Volume keys pressed while the dialog is shown then change this stream.
			setVolumeControlStream(streamType);
		}
		
        setContentView(R.layout.dialog);
        
        // Find out the current display metrics...
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        // Dialog width in pixels, limited to the screen width
        windowWidth = baseWidthDp * displayMetrics.density;
        
        if (displayMetrics.widthPixels < windowWidth)
        {
        	// Example: 668 px wanted on a 480 px wide screen gives 1.0 × 480 = 480 px.
        	windowWidth = maxWidthRatio * displayMetrics.widthPixels;
        }
        
        // Set the width of the dialog
        getWindow().setLayout((int)Math.round(windowWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // Set the location of the window on the screen
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        
        // With top gravity, lp.y is the distance from the top of the screen.
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        
        lp.y = (int)Math.round((verticalFactor + verticalOffset) * displayMetrics.ydpi);
        
        getWindow().setAttributes(lp);
        
        // Get the delay preferences...
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        String delaySecondsString = prefs.getString("DELAY", getResources().getString(R.string.def_delay_sec));
        // Integer.parseInt throws on a non-numeric value; BRPrefs resets such values to the
        // default when they are entered. Example: "5" gives 5000 ms.
        int delaySeconds = Integer.parseInt(delaySecondsString);
        
        delayMillis = delaySeconds * 1000;
        
        // Setup the seek bar...
        brightness = BRUtil.getScreenBrightnessPercent(context);
        
        seekBar = (SeekBar)findViewById(R.id.seek);
        // The progress is set before the listener is attached, so this does not trigger
        // onProgressChanged while hideHandler and brightnessHandler are still null.
        seekBar.setProgress(brightness);
        
        // Set the seek bar listener to set the screen brightness as the seek bar is dragged
        seekBar.setOnSeekBarChangeListener(this);

        percentText = (TextView)findViewById(R.id.percent);
        
        /**
         * Set the text to show the current brightness progress percentage.
         */
        percentText.setText(Integer.toString(brightness) + "%");
        
        settingsLink = (TextView)findViewById(R.id.settings);
        settingsLink.setOnClickListener(new SettingsClickListener(this));
        
        // Automatic brightness checkbox for supported devices
    	int autoBrightnessState = 0;
        boolean autoBrightnessSupported = false;
        
		try
		{
	    	// When the setting is absent this throws SettingNotFoundException, which leaves the
	    	// checkbox hidden.
	    	autoBrightnessState = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
	    	autoBrightnessSupported = true;
		}
		// Do nothing...
		catch (Settings.SettingNotFoundException e) {}	
		
		if (autoBrightnessSupported)
		{
			findViewById(R.id.auto_ll).setVisibility(View.VISIBLE);
			CheckBox autoBrightness = (CheckBox)findViewById(R.id.auto_cb);
			
	    	if (autoBrightnessState > 0)
	    	{
	    		// This is checked before the listener is attached, so the initial state neither
	    		// writes the setting nor shows a toast.
	    		autoBrightness.setChecked(true);
	    		seekBar.setEnabled(false);
	    	}
	    	
	    	autoBrightness.setOnCheckedChangeListener(new AutoBrightnessListener(this));
		}
		else
		{
			// Take away some of the seek bar margin if auto-brightness isn't supported.
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)seekBar.getLayoutParams();
			margins.rightMargin = 0;
			seekBar.setLayoutParams(margins);
		}
		
		// Auto-hide handling...
		hideHandler = new Handler();
		// The first hide timer starts here; hideHandler must exist before any call to
		// resetHideTimer.
		resetHideTimer();
		
		// Created on the UI thread, so BrightnessApplier posted from the saver thread runs there.
		brightnessHandler = new Handler();
		
		// Registering with BRUtil lets a volume update from another app close this dialog through
		// BRBroadcastReceiver.
		BRUtil.setCurrentActivity(this);
		
		BRUtil.startPing(context, false);
    }
    
	@Override
	public void onDestroy()
	{
		/**
		 * Clear out the current activity.
		 */
		BRUtil.setCurrentActivity(null);
		
		super.onDestroy();
	}
	
	@Override
    public void onNewIntent(Intent newIntent)
    {
		/**
		 * When we receive a new intent, we need to reset the timer.
		 */
		resetHideTimer();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    /**
     * While dragging the seek bar, change the brightness.
     */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Make sure that we don't set the brightness to 0 which 
		// would turn off the screen
		brightness = progress;		
		
		// Example: progress 0 becomes 1 and 120 becomes 100; the saver writes the clamped value.
		if (brightness <= 0)
		{
			brightness = 1;
		}
		else if (brightness > 100)
		{
			brightness = 100;
		}
		
		// Set the screen brightness...
		Thread brightnessThread = new Thread(null, brightnessSaverRunnable);
		// A new thread starts for every progress step, and each reads the shared brightness field
		// when it runs.
		brightnessThread.start();
		
		// When AutoBrightnessListener calls this, fromUser is false, so the label keeps its text.
		if (fromUser) percentText.setText(Integer.toString(brightness) + "%");
		// The timer stays cancelled until onStopTrackingTouch or a reset posts it again.
		hideHandler.removeCallbacks(hideRunnable);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		Context applicationContext = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        
        // The raw progress is passed unclamped, so a progress of 0 shows as 0 in the notification.
        if (prefs.getBoolean("NOTIFICATION", false)) NotificationHelper.updateNotificationProgress(applicationContext, seekBar.getProgress());
        
        // Binds or unbinds the volume service to match the ENABLED preference.
        ServiceController.instance.setServiceBound(applicationContext, prefs.getBoolean("ENABLED", true));
        
        // Widgets redraw their brightness bar when this broadcast arrives.
        applicationContext.sendBroadcast(new Intent("org.lorrivia.brightnessrocker.UPDATE_WIDGET"));
        
        // When we're done changing the brightness, then hide the window after the set delay...
        if (fade) hideHandler.postDelayed(hideRunnable, delayMillis);
	}

	/**
     * If we get an outside touch to the window, then close ourselves...
     */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
	    float x = event.getRawX();
	    float y = event.getRawY();
	    
	    int[] xy = new int[2];
	    
	    View decorView = getWindow().getDecorView();
	    
	    decorView.getLocationOnScreen(xy);
	    
	    int viewWidth = decorView.getWidth();
	    int viewHeight = decorView.getHeight();
	    
	    boolean closeWindow = false;
	    
		// Example: with the window at x=73 and 334 px wide, a touch at x=20 or x=410 is outside
		// and closes it.
		if ((x < xy[0]) || (x > viewWidth + xy[0]) || (y < xy[1]) || (y > xy[1] + viewHeight))
	    {
	    	closeWindow = true;
	    	finish();
	    }
		else
		{
			// Reset any auto-hide timer...
			resetHideTimer();
		}
		
		// True only when the touch closed the window.
		return closeWindow;
	}
}
