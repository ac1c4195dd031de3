package com.norlelio.livewallpaper.hyewon.wolha;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.preference.Preference;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the system's part, which nothing in Robolectric does. It creates the wallpaper
 * through its service, gives the engine a drawable surface, shows it, passes on one touch, prints
 * the last frame, hides and removes the wallpaper, then opens the settings screen.
 * Run with: mvn -B test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart
{
	@Test
	public void start() throws InterruptedException
	{
		SensorWallpaperEngine engine = show();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
		String record = record(engine, 0);
		// Prints only the last frame.
		System.out.println(record.substring(record.lastIndexOf("draw color")));
		remove(engine);

		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		Preference useSensor = settings.getPreferenceScreen().findPreference("use_sensor");
		System.out.println(useSensor.getTitle() + ": " + useSensor.getSummary());
	}

	/** What the system does when the wallpaper is chosen and its surface exists. */
	static SensorWallpaperEngine show()
	{
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		SensorWallpaperEngine engine = (SensorWallpaperEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The system sets this engine field before drawing is allowed; no system runs here, so
		// reflection sets it.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// Called in the system's order: create, surface created, surface sized to the screen, then
		// shown.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		DisplayMetrics screen = service.getResources().getDisplayMetrics();
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, screen.widthPixels, screen.heightPixels);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static Canvas canvas(SensorWallpaperEngine engine)
	{
		// Null until the surface has handed out a canvas.
		return ReflectionHelpers.getField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas");
	}

	static int frames(String record)
	{
		// Limit -1 keeps trailing empty parts, so a record ending in "draw color" still counts
		// that frame; "" gives 0.
		return record.split("draw color", -1).length - 1;
	}

	/**
	 * Waits, at most ten seconds, until the draw thread sleeps with more than the given number of
	 * frames drawn, and returns the canvas record of all frames.
	 */
	static String record(SensorWallpaperEngine engine, int frames) throws InterruptedException
	{
		Thread renderer = ReflectionHelpers.getField(engine, "renderer");
		String record = "";
		for (int i = 0; i < 1000; i++)
		{
			Thread.sleep(10);
			// The state is read before the record, so when the thread was already asleep the
			// record holds all its frames.
			boolean asleep = renderer.getState() == Thread.State.WAITING;
			record = canvas(engine) == null ? "" : shadowOf(canvas(engine)).getDescription();
			// More than the count given, so passing the last count waits for at least one new
			// frame.
			if (asleep && frames(record) > frames)
				break;
		}
		// After 10 s whatever was recorded is returned without failing; callers' assertions catch
		// a short record.
		return record;
	}

	/** What the system does when the wallpaper is taken away. */
	static void remove(SensorWallpaperEngine engine)
	{
		// The same order the system uses: hide, destroy the surface, then destroy the engine.
		engine.onVisibilityChanged(false);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
	}
}
