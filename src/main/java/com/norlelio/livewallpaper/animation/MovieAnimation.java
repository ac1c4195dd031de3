/*
 * Common base for the animation runnables, which the draw thread polls for the current bitmap and
 * for whether the loop has ended.
 */
package com.norlelio.livewallpaper.animation;

import android.graphics.Bitmap;

public abstract class MovieAnimation implements AnimationTask {

	public abstract boolean isFinished();

	public abstract Bitmap getBitmap();
}
