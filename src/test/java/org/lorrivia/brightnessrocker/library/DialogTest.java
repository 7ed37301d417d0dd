/*
 * Robolectric tests of the brightness dialog: opening it as the widget or the volume keys would,
 * dragging its seek bar, its hide timer, touches inside and outside it, its settings link and
 * auto-brightness checkbox, and the home-screen widget's bar and click. Intents come from
 * BRDialog.buildIntent, touches are made at the current uptime, and simulated time on the main
 * looper is advanced so that delayed tasks fire without real waiting.
 */
package org.lorrivia.brightnessrocker.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.lorrivia.brightnessrocker.lite.R;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The brightness dialog and the widget that opens it.
 */
public class DialogTest extends AppTest
{
	ActivityController<? extends BRDialog> open(boolean byVolumeKeys) throws Exception
	{
		// Opening as the volume keys would passes the music stream and true; otherwise it passes
		// -1 and false. The hide test relies on this to tell the two apart.
		Intent intent = BRDialog.buildIntent(app, null, byVolumeKeys ? AudioManager.STREAM_MUSIC : -1, byVolumeKeys);
		return (ActivityController<? extends BRDialog>)start(intent);
	}
	
	void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0. The event goes through the
		// view's normal touch dispatch, as a finger's would.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
	
	void waitSeconds(double seconds)
	{
		// Moves simulated time forward and runs every task that falls due; for example, 2.9
		// seconds becomes 2900 ms. The cast truncates any sub-millisecond part.
		ShadowLooper.idleMainLooper((long)(seconds * 1000), TimeUnit.MILLISECONDS);
	}
	
	@Test
	public void dragSetsBrightnessNeverBelowOnePercentAndUpdatesNotificationAndWidget() throws Exception
	{
		// 128 of 255 is 50 percent after rounding, which the seek bar and its label must show when
		// the dialog opens.
		setBrightness(128);
		prefs.edit().putBoolean("NOTIFICATION", true).commit();
		// The notification must exist beforehand so the test can see the drag update its bar.
		NotificationHelper.showNotification(app);
		BRDialog dialog = open(false).get();
		SeekBar seek = dialog.findViewById(R.id.seek);
		TextView percent = dialog.findViewById(R.id.percent);
		assertEquals(50, seek.getProgress());
		assertEquals("50%", percent.getText().toString());
		
		// Drag the seek bar to its left end and let go
		float y = seek.getHeight() / 2f;
		// Pressing and releasing at x = 0, the bar's left end, asks for 0 percent, but the dialog
		// never stores less than 1 percent.
		touch(seek, MotionEvent.ACTION_DOWN, 0, y);
		touch(seek, MotionEvent.ACTION_UP, 0, y);
		// The write is awaited in real time, up to 100 tries 20 ms apart (about two seconds). Then
		// the looper runs whatever was posted.
		for (int i = 0; i < 100 && Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) != 3; i++) Thread.sleep(20);
		idle();
		
		// 1 percent of 255 is 2.55, which is stored as 3. The window's own brightness is the
		// fraction 0.01, and 3 reads back as 1 percent on the label.
		assertEquals(3, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0.01f, dialog.getWindow().getAttributes().screenBrightness, 0.0001f);
		assertEquals("1%", percent.getText().toString());
		View status = notifications().get(0).contentView.apply(app, null);
		// The notification's bar shows the dragged position of 0, not the 1 percent floor.
		assertEquals(0, ((ProgressBar)status.findViewById(R.id.status_progress)).getProgress());
		assertTrue(widgetUpdateSent());
	}
	
	@Test
	public void hidesAfterTheDelayOnlyWhenOpenedByVolumeKeys() throws Exception
	{
		// Both dialogs are open at once, so one run of simulated time tests them both.
		BRDialog fromWidget = open(false).get();
		BRDialog fromKeys = open(true).get();
		// The volume-key dialog closes at three seconds: it is still open at 2.9 and finishing by
		// 3.1.
		waitSeconds(2.9);
		assertFalse(fromKeys.isFinishing());
		waitSeconds(0.2);
		assertTrue(fromKeys.isFinishing());
		// After more than ten more seconds the widget-opened dialog is still open, so it has no
		// timer at all.
		waitSeconds(10);
		assertFalse(fromWidget.isFinishing());
	}
	
	@Test
	public void newStartOrInsideTouchRestartsTimerAndOutsideTouchCloses() throws Exception
	{
		ActivityController<? extends BRDialog> controller = open(true);
		BRDialog dialog = controller.get();
		waitSeconds(2);
		// The new intent at two seconds restarts the three-second timer, moving the close to five
		// seconds; without the restart the dialog would already be closing at the next checks.
		controller.newIntent(BRDialog.buildIntent(app, null, AudioManager.STREAM_MUSIC, true));
		waitSeconds(2);
		int[] inside = new int[2];
		dialog.getWindow().getDecorView().getLocationOnScreen(inside);
		// A down event just inside the window's top-left corner counts as inside. At four seconds
		// it restarts the timer again, to seven, so the dialog is still open at the check at six.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, inside[0] + 1, inside[1] + 1, 0));
		waitSeconds(2);
		assertFalse(dialog.isFinishing());
		
		// (-1, -1) lies outside the window. The dialog finishes at once, with no looper run
		// needed.
		dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, -1, 0));
		assertTrue(dialog.isFinishing());
	}
	
	@Test
	public void settingsLinkOpensSettingsAndCloses() throws Exception
	{
		BRDialog dialog = open(false).get();
		// The click both starts the settings activity and finishes the dialog.
		dialog.findViewById(R.id.settings).performClick();
		
		// The settings class name is built from the running package, so the lite BRPrefs is what
		// starts.
		assertEquals("org.lorrivia.brightnessrocker.lite.BRPrefs", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dialog.isFinishing());
	}
	
	@Test
	public void autoBrightnessCheckboxSwitchesTheMode() throws Exception
	{
		// The checkbox row is shown only when the brightness-mode setting exists, so the test
		// writes it first. The next test leaves it unset and expects the row to be gone.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		BRDialog dialog = open(false).get();
		CheckBox auto = dialog.findViewById(R.id.auto_cb);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.auto_ll).getVisibility());
		
		// Each click flips the system mode, disables or re-enables the seek bar and shows a toast.
		// The switch to automatic also sends a widget update.
		auto.performClick();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertFalse(dialog.findViewById(R.id.seek).isEnabled());
		assertEquals(app.getString(R.string.auto_checked), ShadowToast.getTextOfLatestToast());
		assertTrue(widgetUpdateSent());
		
		auto.performClick();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertTrue(dialog.findViewById(R.id.seek).isEnabled());
		assertEquals(app.getString(R.string.auto_unchecked), ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void autoBrightnessCheckboxHiddenWithoutTheModeSetting() throws Exception
	{
		BRDialog dialog = open(false).get();
		assertEquals(View.GONE, dialog.findViewById(R.id.auto_ll).getVisibility());
	}
	
	@Test
	public void widgetShowsBrightnessUnlessAutomaticAndOpensDialog() throws Exception
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Registers a widget of the app's provider so the update broadcast has an id to redraw.
		int widgetId = widgets.createWidget(BRWidget.class, R.layout.widget);
		setBrightness(128);
		send(new Intent("org.lorrivia.brightnessrocker.UPDATE_WIDGET"));
		View widget = widgets.getViewFor(widgetId);
		assertEquals(50, ((ProgressBar)widget.findViewById(R.id.widget_progress)).getProgress());
		
		// In automatic mode the widget keeps its earlier value. Brightness 255 would read 100
		// percent, yet the bar stays at 50.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		setBrightness(255);
		send(new Intent("org.lorrivia.brightnessrocker.UPDATE_WIDGET"));
		assertEquals(50, ((ProgressBar)widgets.getViewFor(widgetId).findViewById(R.id.widget_progress)).getProgress());
		
		widgets.getViewFor(widgetId).findViewById(R.id.widget_icon).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("org.lorrivia.brightnessrocker.lite.BRDialog", opened.getComponent().getClassName());
		// The default of true makes this fail unless the widget's intent carries FADE as false,
		// unlike the volume-key path.
		assertFalse(opened.getBooleanExtra("FADE", true));
	}
}
