/*
 * Binder that carries the BRService it was built with, so a client in the same process can cast it
 * back and call that service directly.
 */
package org.lorrivia.brightnessrocker.library;

import android.os.Binder;

/**
 * Hands the BRService to the ServiceConnector of whoever binds it.
 */
final class LocalBinder extends Binder
{
	private BRService service;
	
	LocalBinder(BRService service)
	{
		this.service = service;
	}
	
	final BRService getService()
	{
		return service;
	}
}
