/*
 * Connection callbacks that write straight into the controller's service field. The field is set
 * when binding completes and set back to null when the connection is lost, so readers must allow
 * for null before and after.
 */
package org.lorrivia.brightnessrocker.library;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tells the ServiceController which BRService it is bound to.
 */
final class ServiceConnector implements ServiceConnection
{
	private ServiceController controller;
	
	ServiceConnector(ServiceController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The cast holds only for a LocalBinder, that is, a BRService running in this process.
		controller.service = ((LocalBinder)binder).getService();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		controller.service = null;
	}
}
