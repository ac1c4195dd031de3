/*
 * Checks the wallpaper engine's drawing and sensor handling by driving it through the
 * WallpaperStart helpers, which play the system's part, and by reading the Robolectric canvas
 * record. The record helper waits until the draw thread sleeps with more frames than a given
 * count, so tests pass the previous count to obtain the next frame. Private engine state, the
 * renderer thread and its clip list, is read by reflection. The tests cover the background crop
 * and placement, scrolling, touch and shake restarting clips, when the sensor listener is
 * registered, and how the draw thread sleeps and ends.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

import static com.norlelio.livewallpaper.hyewon.wolha.WallpaperStart.canvas;
import static com.norlelio.livewallpaper.hyewon.wolha.WallpaperStart.frames;
import static com.norlelio.livewallpaper.hyewon.wolha.WallpaperStart.record;
import static com.norlelio.livewallpaper.hyewon.wolha.WallpaperStart.remove;
import static com.norlelio.livewallpaper.hyewon.wolha.WallpaperStart.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.norlelio.livewallpaper.animation.MovieAnimation;
import com.norlelio.livewallpaper.animation.MovieClip;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric's default screen is 320 x 470 px at mdpi: bg1, 1440 px wide, starts at x 560. */
@RunWith(RobolectricTestRunner.class)
public class SensorWallpaperEngineTest
{
	/**
	 * This is an ACTION_DOWN at x 160, the middle of the 320 px default screen.
	 */
	private static final MotionEvent TOUCH = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0);

	private static String firstFrame(String record)
	{
		// Each frame in the canvas record begins with a draw color event, so element 1 is the
		// first frame's text.
		return record.split("draw color")[1];
	}

	private static List<MovieClip> clips(SensorWallpaperEngine engine)
	{
		// The private fields renderer and movieClips are read by name, so renaming either fails
		// only at run time.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "renderer"), "movieClips");
	}

	@Test
	public void drawsTheCentredBackgroundOrTheErrorWhereItIsTooNarrow() throws Exception
	{
		SensorWallpaperEngine engine = show();
		String record = record(engine, 0);
		assertTrue(firstFrame(record).contains("drawable/bg1 at (560,0) with width 320 and height 470 at (0,25)"));

		// 1200 + 320 px passes bg1's right edge.
		engine.onOffsetsChanged(0, 0, 0, 0, 1200, 0);
		engine.onVisibilityChanged(true);
		// Passing the old count waits for at least one frame drawn after the offset change.
		record(engine, frames(record));
		// The text of the last drawn text event must be the size error.
		String text = shadowOf(canvas(engine)).getDrawnTextEvent(shadowOf(canvas(engine)).getTextHistoryCount() - 1).text;
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_not_supported_size), text);
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void highDensityDrawsTheBackgroundLower() throws Exception
	{
		// The hdpi screen is 480 px wide: the crop starts at (1440 - 480) / 2.
		String frame = firstFrame(record(show(), 0));
		// 480 and 705 are the mdpi 320 and 470 times the hdpi scale of 1.5.
		assertTrue(frame, frame.contains("drawable/bg1 at (480,0) with width 480 and height 705 at (0,38)"));
	}

	@Test
	public void scrollingMovesTheCropByThePixelOffset() throws Exception
	{
		SensorWallpaperEngine engine = show();
		String record = record(engine, 0);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		engine.onVisibilityChanged(true);
		// Split element k is frame k, so element frames(record) + 1 is the first frame drawn after
		// the offset change.
		String frame = record(engine, frames(record)).split("draw color")[frames(record) + 1];
		assertTrue(frame, frame.contains("drawable/bg1 at (100,0) with width 320"));
	}

	@Test
	public void touchRestartsFinishedClipsAndDrawsThemInPlace() throws Exception
	{
		SensorWallpaperEngine engine = show();
		String record = record(engine, 0);
		MovieAnimation rotation = clips(engine).get(0).getAnimation();
		assertTrue(rotation.isFinished());
		engine.onTouchEvent(TOUCH);
		// The touch swaps in a new animation object rather than resetting the old one.
		assertNotSame(rotation, clips(engine).get(0).getAnimation());

		// Cutting off the old record leaves only the frames drawn after the touch.
		String again = record(engine, frames(record)).substring(record.length());
		// A rotation leaves a translation in the record: clips are placed relative to bg1.
		Matcher bg = Pattern.compile("bg1 at \\(560,0\\) with width 320 and height 470 at \\((-?\\d+),(-?\\d+)\\)").matcher(again);
		assertTrue(bg.find());
		for (MovieClip clip : clips(engine))
		{
			// Clip positions are relative to bg1's crop start of 560 and are shifted by the
			// translation found after bg1: a clip at left 600 with a match of (0,25) must appear
			// at (40,25).
			int x = clip.getLeft() - 560 + Integer.parseInt(bg.group(1));
			int y = clip.getTop() + Integer.parseInt(bg.group(2));
			// The optional digits let a replacement clip match under its current frame name, e.g.
			// clip_frame3.
			assertTrue(clip.getImageName(), Pattern.compile(clip.getImageName() + "\\d* at \\(" + x + "," + y + "\\)").matcher(again).find());
		}
		assertTrue(again.contains("clip_frame3"));
	}

	private static void accelerate(SensorManager sensorManager, Sensor sensor, float x) throws InterruptedException
	{
		// Sleeping first keeps successive events at least 150 ms apart, which the speed figures in
		// the test rely on.
		Thread.sleep(150);
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {x, 0, 0}).build());
	}

	@Test
	public void shakeRestartsFinishedClipsWhileShown() throws Exception
	{
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Robolectric's sensor manager has no accelerometer until one is added, and it must be
		// there before show for the engine to register.
		shadowOf(sensorManager).addSensor(accelerometer);
		SensorWallpaperEngine engine = show();
		assertTrue(shadowOf(sensorManager).hasListener(engine));
		record(engine, 0);

		MovieAnimation rotation = clips(engine).get(0).getAnimation();
		// At least 150 ms apart: a change of 0.5 is a speed under 40, one of 99.5 over 400.
		accelerate(sensorManager, accelerometer, 0);
		accelerate(sensorManager, accelerometer, 0.5f);
		// A change of 0.5 leaves the finished clip's animation in place, while one of 99.5
		// replaces it.
		assertSame(rotation, clips(engine).get(0).getAnimation());
		accelerate(sensorManager, accelerometer, 100);
		assertNotSame(rotation, clips(engine).get(0).getAnimation());

		// Turned off while shown, the listener still goes when the wallpaper is hidden.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("use_sensor", false).commit();
		remove(engine);
		// The listener is removed on hiding even though the preference was turned off after it was
		// registered.
		assertFalse(shadowOf(sensorManager).hasListener(engine));
	}

	@Test
	public void sensorIsNotRegisteredWhenMissingOrTurnedOff()
	{
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		SensorWallpaperEngine withoutSensor = show();
		// No accelerometer was added here, so the engine does not register.
		assertFalse(shadowOf(sensorManager).hasListener(withoutSensor));
		remove(withoutSensor);

		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("use_sensor", false).commit();
		SensorWallpaperEngine turnedOff = show();
		// Now a sensor exists but use_sensor is false, so there is still no listener.
		assertFalse(shadowOf(sensorManager).hasListener(turnedOff));
		remove(turnedOff);
	}

	private static void await(Thread thread, Thread.State state) throws InterruptedException
	{
		// Polls every 10 ms for at most about ten seconds and returns quietly on timeout, leaving
		// the caller's asserts to fail.
		for (int i = 0; i < 1000 && thread.getState() != state; i++)
			Thread.sleep(10);
	}

	@Test
	public void hiddenItSleepsAndRemovedItsDrawThreadEnds() throws Exception
	{
		SensorWallpaperEngine engine = show();
		String record = record(engine, 0);
		engine.onVisibilityChanged(false);
		int hidden = frames(record(engine, frames(record)));
		Thread.sleep(300);
		// 300 ms later the count is unchanged, so nothing was drawn while hidden.
		assertEquals(hidden, frames(shadowOf(canvas(engine)).getDescription()));
		// The system may destroy the surface and create it again for the same engine.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());

		// Shown again, the thread is held in its frame (it draws under the holder's lock) while
		// the system removes the wallpaper.
		Thread renderer = ReflectionHelpers.getField(engine, "renderer");
		Thread system = new Thread(() -> remove(engine));
		// Holding the holder's monitor blocks the draw thread when it next draws.
		synchronized (engine.getSurfaceHolder())
		{
			engine.onVisibilityChanged(true);
			await(renderer, Thread.State.BLOCKED);
			system.start();
			// WAITING shows that remove is waiting rather than blocked on the holder's lock.
			await(system, Thread.State.WAITING);
		}
		// Leaving the monitor lets the held frame finish; remove must then return within ten
		// seconds, and the draw thread must have ended.
		system.join(10000);
		assertFalse(system.isAlive());
		assertFalse(renderer.isAlive());
		// The held frame was completed, so the count passes the hidden one.
		assertTrue(frames(shadowOf(canvas(engine)).getDescription()) > hidden);
	}
}
