/*
 * Wallpaper service entry point. onCreate keeps the Application instance and makes a logger. Each
 * engine request returns a new SensorWallpaperEngine, which receives this service as both
 * arguments.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

import android.service.wallpaper.WallpaperService;

import com.norlelio.livewallpaper.hyewon.wolha.global.Application;
import com.util.log.Logger;

/**
 * This class can be instantiated when LiveWallpaper Service is created.
 */
public class LiveWallpaperService extends WallpaperService {
	Application application;

	Logger logger;

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Get Application instance.       
		application = (Application) getApplication();

		logger = new Logger("LIVEWP");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine()
	{
		return new SensorWallpaperEngine(this, this);
	}
}
