/*
 * Animates a clip's opacity on its own thread. run sleeps for the clip's delay, moves alpha by a
 * fixed step, and bounces it between alphaFrom and alphaTo, counting each time a bound is reached.
 * The draw thread reads getAlpha and getBitmap while run is still going. run ends once the count
 * passes the clip's repeat count.
 */
package com.norlelio.livewallpaper.animation;

import android.graphics.Bitmap;

/**
 * Class about Alpha animation.
 */
public final class AlphaAnimation extends MovieAnimation {

	private MovieClip movieClip;

	private int direction;

	private int alpha;

	private int count;

	private int step;

	private Bitmap bitmap;

	private boolean running;

	AlphaAnimation (MovieClip movieClip)
	{
		movieClip.getLogger().debug("ReplacementAnimationRunnable(MovieClip=" + "%s)", movieClip.getImageName());

		this.movieClip = movieClip;
		running = true;
		// Starts by moving toward alphaTo, so from 255 to 0 the direction is -1.
		direction = movieClip.getAlphaFrom() >= movieClip.getAlphaTo() ? -1 : 1;
		alpha = movieClip.getAlphaFrom();
		count = 0;
		this.bitmap = movieClip.getBitmap();
		// Integer division makes alphaInc the number of steps, not the step size: from 0 to 255
		// with alphaInc 5 the step is 51, and an alphaInc of 0 throws ArithmeticException.
		this.step = Math.abs(movieClip.getAlphaFrom() - movieClip.getAlphaTo()) / movieClip.getAlphaInc();
	}

	public final boolean isFinished ()
	{
		return !running;
	}

	public final Bitmap getBitmap ()
	{
		return bitmap;
	}

	public final int getAlpha ()
	{
		return alpha;
	}

	public final void run()
	{
		while(running)
		{
			try {
				Thread.sleep(movieClip.getDelay());

				alpha += step * direction;

				// The bounds are tested by which one is larger, so alpha is always clamped back
				// into the range before it turns around.
				if (movieClip.getAlphaFrom() < movieClip.getAlphaTo())
				{
					if (alpha >= movieClip.getAlphaTo())
					{
						alpha = movieClip.getAlphaTo();
						direction = -1;
						count++;
					}
					else if (alpha <= movieClip.getAlphaFrom())
					{
						alpha = movieClip.getAlphaFrom();
						direction = 1;
						count++;
					}
				}
				else
				{
					if (alpha >= movieClip.getAlphaFrom())
					{
						alpha = movieClip.getAlphaFrom();
						direction = -1;
						count++;
					}
					else if (alpha <= movieClip.getAlphaTo())
					{
						alpha = movieClip.getAlphaTo();
						direction = 1;
						count++;
					}
				}
				// With repeatCount 1 and 0 to 255, alpha reaches 255 (count 1), then 0 (count 2),
				// and run stops after one full fade up and down.
				running = count <= movieClip.getRepeatCount();

				movieClip.getLogger().debug("%s.alpha = %d, repeatation=%d", movieClip.getImageName(), alpha, count);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
