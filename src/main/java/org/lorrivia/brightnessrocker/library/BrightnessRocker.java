/*
 * Application class whose lifecycle overrides only forward to the base implementation; being
 * final, they cannot be overridden further.
 */
package org.lorrivia.brightnessrocker.library;

import android.app.Application;
import android.content.res.Configuration;

public class BrightnessRocker extends Application
{
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public final void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public final void onLowMemory()
	{
		super.onLowMemory();
	}
	
	@Override
	public final void onTerminate() 
	{
		super.onTerminate();
	}
}
