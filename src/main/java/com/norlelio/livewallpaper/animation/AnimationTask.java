/*
 * Marker type for the animation runnables; it adds nothing to Runnable.
 */
package com.norlelio.livewallpaper.animation;

public interface AnimationTask extends Runnable {
}
