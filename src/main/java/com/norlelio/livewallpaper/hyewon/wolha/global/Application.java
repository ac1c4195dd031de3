/*
 * On first launch, when "first_use" is unset or true, stores "use_sensor" as true and then clears
 * "first_use", so the engine's sensor setting is written once.
 */
package com.norlelio.livewallpaper.hyewon.wolha.global;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Application extends android.app.Application {
	public final String code = "YIRGA";

	public void onCreate() {
		super.onCreate();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (preferences.getBoolean("first_use", true)) {
			preferences.edit().putBoolean("use_sensor", true).commit();
			preferences.edit().putBoolean("first_use", false).commit();
		}
	}

	public void onTerminate() {
		super.onTerminate();
	}
}
