/*
 * Holds one touch position, cut to whole pixels, together with the draw thread it was recorded
 * for.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

final class TouchEvent
{
	final WallpaperDrawThread drawThread;
	int touchX;
	int touchY;
	
	public TouchEvent(WallpaperDrawThread wallpaperDrawThread, int x, int y)
	{
		this.drawThread = wallpaperDrawThread;
		this.touchX = x;
		this.touchY = y;
	}
}
