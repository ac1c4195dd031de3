/*
 * Swings a clip back and forth on its own thread by moving angle by angleInc each delay between
 * -angleTo and +angleTo. The draw thread rotates the canvas by getAngle around the clip's x and y,
 * and it draws the clip's unchanged bitmap.
 */
package com.norlelio.livewallpaper.animation;

import android.graphics.Bitmap;

/**
 * Class about Rotation animation.
 */
public final class RotationAnimation extends MovieAnimation {

	private MovieClip movieClip;

	private float angle;

	private int direction;

	private int count;

	private boolean running;

	RotationAnimation (MovieClip movieClip)
	{
		movieClip.getLogger().debug("RotationAnimationRunnable(MovieClip)");
		this.movieClip = movieClip;
		running = true;

		angle = 0;
		direction = 1;

		this.count = 0;
	}

	public final boolean isFinished ()
	{
		return !running;
	}

	public final Bitmap getBitmap ()
	{
		return movieClip.getBitmap();
	}

	public final float getAngle()
	{
		return angle;
	}

	public final void run()
	{
		while(running)
		{
			try {
				Thread.sleep(movieClip.getDelay());

				if (direction == 1)
					angle += movieClip.getAngleInc();
				else
					angle -= movieClip.getAngleInc();

				if (angle >= movieClip.getAngleTo())
					direction = -1;
				else if (angle <= -movieClip.getAngleTo())
					direction = 1;

				// Counts each tick that lands within one increment of zero.
				if (angle <= movieClip.getAngleInc() && angle >= -movieClip.getAngleInc())
					count++;

				// With angleTo 10, angleInc 5 and repeatCount 1, the angles are 5, 10, 5, 0, -5,
				// -10, -5; the ticks at 5, 5, 0, -5 and -5 count, and the fifth makes 5 > 4, so
				// run stops.
				running = count <= movieClip.getRepeatCount() * 4;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
