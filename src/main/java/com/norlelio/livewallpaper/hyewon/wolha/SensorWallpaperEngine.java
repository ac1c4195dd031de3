/*
 * Runs a live wallpaper whose drawing is done by a separate draw thread; this engine passes it
 * surface size, horizontal scroll position and touches, and asks it to redraw when the
 * accelerometer reports a shake. The thread is built in the constructor but only started in
 * onSurfaceCreated, and onSurfaceDestroyed waits for it to end. The accelerometer is listened to
 * only while the wallpaper is visible and the "use_sensor" preference is on.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public final class SensorWallpaperEngine  extends WallpaperService.Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {
		final LiveWallpaperService service;

		private WallpaperDrawThread renderer;

		private SharedPreferences preferences;

		private SensorManager sensorManager;
		private Sensor sensor;

		/**
		 * Starts at zero, so the first event's elapsed time is the whole clock value and its shake
		 * speed comes out tiny.
		 */
		private long lastSensorTime;
		private float lastAccelX, lastAccelY, lastAccelZ, shakeSpeed;
		private float accelX, accelY, accelZ;

		SensorWallpaperEngine(LiveWallpaperService service, Context context) {
			service.super();
			this.service = service;

			SurfaceHolder surfaceHolder = getSurfaceHolder();

			preferences = PreferenceManager.getDefaultSharedPreferences(context);
			preferences.registerOnSharedPreferenceChangeListener(this);
			
			// Constructed here but not started until the surface exists.
			renderer = new WallpaperDrawThread(surfaceHolder, service.application);
		}

		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
			// Do nothing
		}

		@Override
		public final void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);

			sensorManager = (SensorManager) service
					.getSystemService(Context.SENSOR_SERVICE);
			// Null when the device has no accelerometer, which onVisibilityChanged checks before
			// registering.
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}

		@Override
		public final void onDestroy() {
			super.onDestroy();
			renderer.quit();
		}
		
		@Override
		public final void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			service.logger.log("xOffset: %f", xOffset);
			service.logger.log("yOffset: %f", yOffset);
			service.logger.log("xStep: %f", xOffsetStep);
			service.logger.log("yStep: %f", yOffsetStep);
			service.logger.log("xPixels: %d", xPixelOffset);
			service.logger.log("yPixels: %d", yPixelOffset);
			
			// Only the horizontal pixel offset reaches the renderer, made non-negative by its
			// absolute value; the other values are only logged.
			renderer.scrollTo(Math.abs(xPixelOffset));
		}

		@Override
		public final void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				long currentTime = System.currentTimeMillis();
				long elapsed = currentTime
						- lastSensorTime;
				// Events closer than 100 ms apart are dropped, which also keeps the divisor below
				// positive.
				if (elapsed > 100) {
					lastSensorTime = currentTime;

					accelX = event.values[0];
					accelY = event.values[1];
					accelZ = event.values[2];
					// A shake is a large change of the summed acceleration per time
					shakeSpeed = Math
							.abs(accelX + accelY + accelZ - lastAccelX
									- lastAccelY - lastAccelZ)
							/ elapsed * 10000;
					// Example: the axis sum changing by 5 over 120 ms gives 5 / 120 * 10000 ≈ 417,
					// above 400, so the scene is redrawn.
					if (shakeSpeed > 400) {
						renderer.redraw();
					}

					// Saved after the check, so the next accepted sample is compared with this
					// one.
					lastAccelX = event.values[0];
					lastAccelY = event.values[1];
					lastAccelZ = event.values[2];
				}
			}
		}

		@Override
		public final void onSharedPreferenceChanged(SharedPreferences preferences,
				String key) {
		}

		@Override
		public final void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			renderer.setOffset(width, height);
		}

		@Override
		public final void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

			// A thread runs once: a surface created again gets a new draw thread.
			if (renderer.getState() != Thread.State.NEW)
				renderer = new WallpaperDrawThread(getSurfaceHolder(), service.application);
			renderer.start();
		}

		@Override
		public final void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			boolean retry = true;
			renderer.quit();
			// Interruptions are swallowed and join retried, so the draw thread has ended before
			// this method returns.
			while (retry) {
				try {
					renderer.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		}

		@Override
		public final void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			renderer.onTouch(event);
		}

		@Override
		public final void onVisibilityChanged(boolean visible) {
			if (visible) {
				renderer.wake();

				// An unset preference counts as on.
				if (preferences.getBoolean("use_sensor", true)
						&& sensor != null) {
					sensorManager.registerListener(this, sensor,
							SensorManager.SENSOR_DELAY_GAME);
				}
			} else {
				renderer.pause();

				// Guards against hiding before onCreate has set the manager.
				if (sensorManager != null) {
					sensorManager.unregisterListener(this);
				}
			}
		}

}
