/*
 * Holds the app's single controller for starting, binding, unbinding and stopping BRService. The
 * static serviceIntent and serviceName record a started service. They are set only on systems
 * below Android 2.2, so on newer systems binding does nothing unless a start happened earlier.
 */
package org.lorrivia.brightnessrocker.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

/**
 * This class handles the starting, binding and stopping of the BR Service.
 */
public final class ServiceController
{
	// The one controller that the whole app shares
	static final ServiceController instance = new ServiceController();
	
	// Some useful data structures for the service...
	private static Intent serviceIntent;
	private ServiceConnection serviceConnection = new ServiceConnector(this);
	BRService service;
	private static ComponentName serviceName;

	/**
     * Starts the Service on Android versions below 2.2 if it is enabled.
     * @param context
     * @param isServiceEnabled
     */
	public static void startServiceIfNeeded(Context context, boolean isServiceEnabled) {
		if (isServiceEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			serviceIntent = new Intent(context, BRService.class);
			serviceName = context.startService(serviceIntent);
		}
	}
	
	/**
	 * Sets the Service to be bound or unbound. 
	 * @param bind True if we should start and bind the Service, false if we should unbind and stop the Service. 
	 */
	public final void setServiceBound(Context context, boolean bind)
	{
		if (bind) {
			// If we have already started the service, just bind it...
			if (serviceName != null) {
				// This binds again on every call with bind true, for example each time dragging
				// stops in BRDialog.
				context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			// Otherwise start and bind it on Android versions below 2.2
			else if (serviceName == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {		
				serviceIntent = new Intent(context, BRService.class);
			    serviceName = context.startService(serviceIntent);
				context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			}			
		}
		else if (serviceName != null) {
			// The service field must already hold the bound BRService at this point.
			service.unregisterObservers();
			context.unbindService(serviceConnection);
			context.stopService(new Intent().setComponent(serviceName));
			// Clearing the name makes a repeated unbind do nothing.
			serviceName = null;
		}
	}	
}
