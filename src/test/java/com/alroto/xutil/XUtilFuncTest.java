/*
 * Tests XUtilFunc's static helpers under Robolectric. They cover text breaking with real glyph
 * widths, the GPS check and the settings screen it opens, great-circle distance and bearing,
 * ringtone and vibration, notifications that follow the ringer mode, the top-activity check, MD5
 * hex and keyboard hiding. The ringtone lives in a private static field that the tests read
 * through reflection. Some helpers work on background threads, so those tests poll with
 * Thread.sleep and bounded loops instead of idling the looper.
 */
package com.alroto.xutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class XUtilFuncTest
{
	Context m_Context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow vibrator records the last duration, pattern and repeat index it was given.
	 */
	ShadowVibrator m_Vibrator = shadowOf((Vibrator) m_Context.getSystemService(Context.VIBRATOR_SERVICE));
	AudioManager m_AudioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);

	@Before public void addRingtone()
	{
		m_AudioManager.setStreamVolume(AudioManager.STREAM_RING, 3, 0);	// a ringtone plays only when audible
		// Registers the default ringtone URI with the shadow MediaPlayer as 60,000 ms of audio
		// that prepares with no delay, so the ringtone can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_Context, Settings.System.DEFAULT_RINGTONE_URI),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	static Ringtone ringtone() throws Exception
	{
		// m_Ringtone is private and static, hence the reflection and the null receiver.
		Field field = XUtilFunc.class.getDeclaredField("m_Ringtone");
		field.setAccessible(true);
		return (Ringtone) field.get(null);
	}

	/**
	 * NATIVE graphics mode makes Paint measure real glyph widths, which the width check depends
	 * on.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test public void breakTextKeepsLinesWithinTheWidth()
	{
		Paint paint = new Paint();
		paint.setTextSize(20);
		String strText = "The quick brown fox jumps over the lazy dog";
		// At text size 20 and a width of 100 px the sentence needs more than two lines.
		String[] strLines = XUtilFunc.breakText(paint, strText, 100).split("\n");
		assertTrue(strLines.length > 2);
		for (String strLine : strLines)
		{
			assertTrue(paint.measureText(strLine) <= 100);
		}
		// Joining the lines with nothing between them gives back the original text, so breakText
		// only inserts newlines and drops no characters, spaces included.
		assertEquals(strText, String.join("", strLines));
		assertEquals("", XUtilFunc.breakText(paint, "", 100));
	}

	@Test public void checkGPSAsksForTheSettingsWhenOff()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		ShadowActivity shadowActivity = shadowOf(activity);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With GPS on, the check passes and opens nothing, whatever the flag is.
		assertTrue(XUtilFunc.checkGPS(activity, true));
		assertNull(shadowActivity.getNextStartedActivity());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off and the flag false, only a toast appears. With the flag true, the location
		// settings screen is started for a result under REQUEST_CODE_FOR_CHECK_GPS.
		assertFalse(XUtilFunc.checkGPS(activity, false));
		assertEquals("GPS 사용을 체크해주세요 .", ShadowToast.getTextOfLatestToast());
		assertNull(shadowActivity.getNextStartedActivity());

		assertFalse(XUtilFunc.checkGPS(activity, true));
		ShadowActivity.IntentForResult started = shadowActivity.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
		assertEquals(XUtilFunc.REQUEST_CODE_FOR_CHECK_GPS, started.requestCode);
	}

	@Test public void distanceAndBearingOfCityPairs()
	{
		// Seoul, Busan, New York, Paris, London
		assertEquals(324915, XUtilFunc.GPSDistance(37.5665, 126.9780, 35.1796, 129.0756), 325);
		// Distances are in metres, and each tolerance is about 0.1% of the expected value, such as
		// 325 m on roughly 325 km.
		assertEquals(11077378, XUtilFunc.GPSDistance(37.5665, 126.9780, 40.7128, -74.0060), 11077);
		// The same point twice gives exactly 0.
		assertEquals(0, XUtilFunc.GPSDistance(35.1796, 129.0756, 35.1796, 129.0756), 0);
		// Bearings are whole degrees clockwise from north: Seoul to Busan points south-east at
		// 144, and Paris to London points north-north-west at 330.
		assertEquals(144, XUtilFunc.GPSBearingP1toP2(37.5665, 126.9780, 35.1796, 129.0756));
		assertEquals(330, XUtilFunc.GPSBearingP1toP2(48.8566, 2.3522, 51.5074, -0.1278));
	}

	@Test public void ringtoneAndVibration() throws Exception
	{
		XUtilFunc.startRingtone(m_Context);
		Ringtone ringtone = ringtone();
		assertTrue(ringtone.isPlaying());
		// Waits up to 3 s for the ring volume to move away from the 3 set in addRingtone.
		for (int i = 0; i < 300 && m_AudioManager.getStreamVolume(AudioManager.STREAM_RING) == 3; i++)
		{
			Thread.sleep(10);
		}
		Thread.sleep(100);
		XUtilFunc.startRingtone(m_Context);	// again while the ring volume is raised
		// Starting again stops the earlier ringtone and puts a new one in the field.
		assertFalse(ringtone.isPlaying());
		ringtone = ringtone();
		Thread.sleep(100);
		XUtilFunc.stopRingtone();
		assertFalse(ringtone.isPlaying());
		// Stopping halts the current ringtone and clears the field.
		assertNull(ringtone());
		Thread.sleep(1500);
		// About 1.5 s after the stop, the ring volume is back at 3.
		assertEquals(3, m_AudioManager.getStreamVolume(AudioManager.STREAM_RING));

		// Once the ringtone source fails to load, startRingtone leaves the field null.
		ShadowMediaPlayer.addException(DataSource.toDataSource(m_Context, Settings.System.DEFAULT_RINGTONE_URI), new IOException());
		XUtilFunc.startRingtone(m_Context);
		assertNull(ringtone());

		XUtilFunc.vibrateSimple(m_Context, 300);
		assertTrue(m_Vibrator.isVibrating());
		assertEquals(300, m_Vibrator.getMilliseconds());
		XUtilFunc.vibrateRepeat(m_Context, XUtilFunc.vibratePattern_Connection, 1);
		assertArrayEquals(XUtilFunc.vibratePattern_Connection, m_Vibrator.getPattern());
		// The pattern array is passed through unchanged, with repeat index 1.
		assertEquals(1, m_Vibrator.getRepeat());
	}

	@Test public void vibrateOrSoundRunsUntilStopped() throws Exception
	{
		XUtilFunc.startVibrateOrSound(m_Context, 1);
		XUtilFunc.stopVibrateOrSound();
		XUtilFunc.startVibrateOrSound(m_Context, 10);	// restarted before the first run wakes
		// Waits up to 3 s for a 1000 ms vibration from the second run, then lets it go on for 2.5
		// s more.
		for (int i = 0; i < 300 && m_Vibrator.getMilliseconds() != 1000; i++)
		{
			Thread.sleep(10);
		}
		Thread.sleep(2500);
		assertTrue(m_Vibrator.isVibrating());
		// The run started with 10 is still vibrating and ringing, so the stop that came before it
		// did not carry over.
		assertTrue(ringtone().isPlaying());

		XUtilFunc.stopVibrateOrSound();
		// Stopping happens in the background: this waits up to 5 s for the ringtone field to
		// clear, then the vibration must be off.
		for (int i = 0; i < 500 && ringtone() != null; i++)
		{
			Thread.sleep(10);
		}
		assertNull(ringtone());
		assertFalse(m_Vibrator.isVibrating());
	}

	@Test public void notifyFollowsTheRingerMode()
	{
		NotificationManager nm = (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
		m_AudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		XUtilFunc.notifyBySoundSetting(m_Context);
		// In silent mode neither a vibration nor a notification comes.
		assertFalse(m_Vibrator.isVibrating());
		assertEquals(0, shadowOf(nm).size());

		m_AudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		XUtilFunc.notifyBySoundSetting(m_Context);
		// In vibrate mode there is a 500 ms vibration and still no notification.
		assertEquals(500, m_Vibrator.getMilliseconds());
		assertEquals(0, shadowOf(nm).size());

		m_AudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		XUtilFunc.notifyBySoundSetting(m_Context);
		// In normal mode a notification is posted under id 0, and it uses the default sound.
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
	}

	@Test public void topActivityClassIsTheTopTasksTopActivity()
	{
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName("com.app", "com.app.Main");
		// The shadow reports a single running task. The name passed in is compared with that
		// task's top activity class.
		shadowOf((ActivityManager) m_Context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(info));
		assertTrue(XUtilFunc.isTopActivityClass(m_Context, "com.app.Main"));
		assertFalse(XUtilFunc.isTopActivityClass(m_Context, "com.app.Other"));
	}

	@Test public void md5Hex()
	{
		// These are the standard MD5 values for "abc" and "a", written as 32 lowercase hex
		// characters.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", XUtilFunc.getMD5Hex("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", XUtilFunc.getMD5Hex("a"));
	}

	@Test public void hideKeyboardHidesForTheViewsWindowAndIgnoresNull()
	{
		Activity activity = Robolectric.setupActivity(Activity.class);
		View view = new View(activity);
		activity.setContentView(view);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that hiding it can be observed.
		imm.showSoftInput(view, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		XUtilFunc.hideKeyboard(view);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// A null view is ignored without throwing.
		XUtilFunc.hideKeyboard(null);
	}
}
