/*
 * Robolectric tests of when a volume change opens the brightness dialog: two change broadcasts in
 * quick succession, each stream's preference and the master switch, the settings screen on top,
 * and a ringing phone. They also cover another app's volume-update broadcast and the content
 * observers that the bound BRService runs on old Android versions. Helpers send a change twice and
 * return the activity it started, or notify a settings URI and idle so the observers run.
 */
package org.lorrivia.brightnessrocker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The volume keys, the phone ringing, other apps' volume updates and the observer service.
 */
public class VolumeTest extends AppTest
{
	@After
	public void restoreVersion()
	{
		// Sets back the version that the observer-service test lowers, so later tests do not run
		// under it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
	}
	
	Intent volumeKeysTwice(int streamType)
	{
		// The last change was long ago
		ReflectionHelpers.setStaticField(BRBroadcastReceiver.class, "lastVolumeChangeTime", 0L);
		Intent change = new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", streamType);
		// Both broadcasts name the same stream. The first only records its time and starts
		// nothing; the second, sent at once, falls inside the one-second window and opens the
		// dialog.
		send(change);
		assertNull(shadowOf(app).getNextStartedActivity());
		send(change);
		// Null when the second change opens nothing.
		return shadowOf(app).getNextStartedActivity();
	}
	
	void changeVolumeSetting(String name)
	{
		// Notifying the setting's URI reaches registered observers as a real volume change would,
		// and idling lets them run.
		app.getContentResolver().notifyChange(Settings.System.getUriFor(name), null);
		idle();
	}
	
	@Test
	public void secondVolumeChangeWithinASecondOpensTheDialog()
	{
		Intent dialog = volumeKeysTwice(AudioManager.STREAM_MUSIC);
		// The dialog intent carries the stream that changed, and FADE is true.
		assertEquals("org.lorrivia.brightnessrocker.lite.BRDialog", dialog.getComponent().getClassName());
		assertEquals(AudioManager.STREAM_MUSIC, dialog.getIntExtra("STREAMTYPE", -1));
		assertTrue(dialog.getBooleanExtra("FADE", false));
	}
	
	@Test
	public void volumeKeysOpenNothingWhenTheirPrefsAreOff()
	{
		// Either the stream's own preference or the ENABLED switch being off blocks the dialog.
		// The first check turns MEDIA off; the second turns MEDIA back on and ENABLED off.
		prefs.edit().putBoolean("MEDIA", false).commit();
		assertNull(volumeKeysTwice(AudioManager.STREAM_MUSIC));
		prefs.edit().putBoolean("MEDIA", true).putBoolean("ENABLED", false).commit();
		assertNull(volumeKeysTwice(AudioManager.STREAM_MUSIC));
	}
	
	@Test
	public void volumeKeysOpenNothingOverTheSettingsScreen()
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Makes the settings screen the top task, which isTopActivityAllowed rejects.
		task.topActivity = new ComponentName(app, "org.lorrivia.brightnessrocker.lite.BRPrefs");
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertNull(volumeKeysTwice(AudioManager.STREAM_RING));
	}
	
	@Test
	public void noDialogWhileThePhoneRings()
	{
		// While the phone state is ringing no dialog opens. Going idle lets the ring stream open
		// it again.
		send(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_RINGING));
		assertNull(volumeKeysTwice(AudioManager.STREAM_RING));
		send(new Intent("android.intent.action.PHONE_STATE").putExtra("state", TelephonyManager.EXTRA_STATE_IDLE));
		assertNotNull(volumeKeysTwice(AudioManager.STREAM_RING));
	}
	
	@Test
	public void otherAppsVolumeUpdateClosesDialogAndQuietsObserversForFiveSeconds() throws Exception
	{
		BRDialog dialog = (BRDialog)start(BRDialog.buildIntent(app, null, AudioManager.STREAM_MUSIC, true)).get();
		// Creating a BRService registers the volume observers that the later setting changes
		// reach.
		Robolectric.buildService(BRService.class).create();
		// Another app's volume update closes the dialog and starts a five-second quiet period for
		// the observers.
		send(new Intent("org.openintents.audio.action_volume_update"));
		assertTrue(dialog.isFinishing());
		
		changeVolumeSetting(Settings.System.VOLUME_MUSIC);
		assertNull(shadowOf(app).getNextStartedActivity());
		
		// Moving the last update back 5001 ms, just past five seconds, ends the quiet period, so
		// the same change now opens the dialog.
		ReflectionHelpers.setStaticField(BRBroadcastReceiver.class, "lastUpdateTime", System.currentTimeMillis() - 5001);
		changeVolumeSetting(Settings.System.VOLUME_MUSIC);
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(app).getNextStartedActivity().getIntExtra("STREAMTYPE", -1));
	}
	
	@Test
	public void observerServiceRunsBelowAndroid22UntilDisabled() throws Exception
	{
		BRService service = Robolectric.buildService(BRService.class).create().get();
		ComponentName serviceName = new ComponentName(app, BRService.class);
		// bindService hands back this service's own binder, so the ServiceConnector receives this
		// very instance.
		shadowOf(app).setComponentNameAndServiceForBindService(serviceName, service.onBind(null));
		// ECLAIR_MR1 is Android 2.1, below 2.2, the case in which the controller starts and binds
		// the service.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
		ServiceController.instance.setServiceBound(app, true);
		// The connection callback runs only once the looper does.
		idle();
		
		assertEquals(serviceName, shadowOf(app).getNextStartedService().getComponent());
		assertSame(service, ServiceController.instance.service);
		// The ring setting opens the dialog for the ring stream, but the voice-call setting opens
		// nothing.
		changeVolumeSetting(Settings.System.VOLUME_RING);
		assertEquals(AudioManager.STREAM_RING, shadowOf(app).getNextStartedActivity().getIntExtra("STREAMTYPE", -1));
		changeVolumeSetting("volume_voice");
		assertNull(shadowOf(app).getNextStartedActivity());
		
		// Unbinding also stops the service, and its observers no longer react.
		ServiceController.instance.setServiceBound(app, false);
		assertEquals(serviceName, shadowOf(app).getNextStoppedService().getComponent());
		changeVolumeSetting(Settings.System.VOLUME_RING);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
