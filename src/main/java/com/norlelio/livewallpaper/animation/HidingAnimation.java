/*
 * Makes a clip blink on its own thread. Each delay flips visible, and the draw thread draws the
 * bitmap only while isVisible is true.
 */
package com.norlelio.livewallpaper.animation;

import android.graphics.Bitmap;

/**
 * Class about Hiding Animation.
 */
public final class HidingAnimation extends MovieAnimation {

	private MovieClip movieClip;

	private boolean running;

	private boolean visible;

	private int frame;

	private Bitmap bitmap;

	HidingAnimation (MovieClip movieClip)
	{
		movieClip.getLogger().debug("HidingAnimationRunnable(MovieClip=" + "%s)", movieClip.getImageName());
		this.movieClip = movieClip;
		running = true;
		this.visible = true;
		this.frame = 0;
		this.bitmap = movieClip.getBitmap();
	}

	public final boolean isFinished ()
	{
		return !running;
	}

	public final Bitmap getBitmap ()
	{
		return bitmap;
	}

	public final boolean isVisible ()
	{
		return visible;
	}

	public final void run ()
	{
		while (running)
		{
			try {
				Thread.sleep(movieClip.getDelay());
				visible = !visible;

				frame++;

				// frame counts flips. With repeatCount 1, flips one and two keep running and the
				// third stops (3 > 2), leaving visible false.
				running = frame <= movieClip.getRepeatCount() * 2;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
