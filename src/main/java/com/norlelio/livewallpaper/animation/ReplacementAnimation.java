/*
 * Plays a numbered image sequence on its own thread. The frames are the drawables named imageName
 * followed by 1 through imageCount. Each delay, run moves one frame, decodes that drawable into
 * bitmap for the draw thread, and turns around or wraps at the ends.
 */
package com.norlelio.livewallpaper.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Class about Replacement Animation.
 */
public final class ReplacementAnimation extends MovieAnimation {

	private MovieClip movieClip;

	private int frameIndex;

	private Bitmap bitmap;

	private int direction;

	private int repeatCount;

	private boolean running;

	ReplacementAnimation (MovieClip movieClip)
	{		
		movieClip.getLogger().debug("ReplacementAnimationRunnable(MovieClip=" + "%s)", movieClip.getImageName());
		this.movieClip = movieClip;
		running = true;
		this.frameIndex = 0;
		this.direction = 1;
		this.repeatCount = 0;
		this.bitmap = movieClip.getBitmap();
	}

	public final boolean isFinished ()
	{
		return !running;
	}

	public final Bitmap getBitmap()
	{
		return bitmap;
	}

	public final void run ()
	{
		while (running)
		{
			try {
				Thread.sleep(movieClip.getDelay());

				// frameIndex starts at 0, so the first tick shows frame 1.
				if (direction == 1)
					frameIndex++;
				else
					frameIndex--;

				int imageID = movieClip.getContext().getResources().
						getIdentifier(movieClip.getImageName() + frameIndex, "drawable", movieClip.getContext().getPackageName());
				bitmap = BitmapFactory.decodeResource(movieClip.getContext().getResources(), imageID);

				// Each visit to the first or last frame counts once toward the end of the loop.
				if (frameIndex == 1 || frameIndex == movieClip.getImageCount())
					repeatCount++;

				if (frameIndex == movieClip.getImageCount())
				{
					// With rotation 0, the index resets to 0 so the next tick shows frame 1 again;
					// otherwise playback reverses from the last frame.
					if (movieClip.getRotation() == 0)
					{
						frameIndex = 0;
						direction = 1;
					}
					else
					{
						direction = -1;
					}
				}
				else if (frameIndex == 1)
					direction = 1;

				// With rotation 0, imageCount 3 and repeatCount 1, frames 1, 2, 3, 1 raise the
				// count to 3, which is above 2, so run stops on frame 1.
				running = repeatCount <= movieClip.getRepeatCount() * 2;

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
