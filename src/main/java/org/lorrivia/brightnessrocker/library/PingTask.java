/*
 * Opens the ping URL that BRBroadcastReceiver sets and closes the response, ignoring network
 * errors.
 */
package org.lorrivia.brightnessrocker.library;

import java.io.IOException;

final class PingTask implements Runnable
{
	@Override
	public final void run() 
	{
		try {
			BRBroadcastReceiver.pingUrl.openConnection().getInputStream().close();
		} catch (IOException e) {}
	}
}
