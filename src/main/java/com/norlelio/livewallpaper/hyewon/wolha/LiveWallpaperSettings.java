/*
 * Settings screen that loads the preferences from the settings XML inside the ad layout. It keeps
 * the use_sensor summary text in step with the stored value. It listens for preference changes
 * from onCreate until onDestroy, where it unregisters.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * Live-Wallpaper settings.
 */
public class LiveWallpaperSettings extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener
{

	@Override
	protected void onCreate(Bundle savedInstaceState)
	{
		super.onCreate(savedInstaceState);

		setContentView(R.layout.ad_layout);
		addPreferencesFromResource(R.xml.settings);
		SharedPreferences sharedPreferences =
			getPreferenceManager().getSharedPreferences();
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		// Calls the listener once by hand so the summary matches the stored value before any
		// change happens.
		onSharedPreferenceChanged(sharedPreferences, "use_sensor");
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().
		unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		if (key.equals("use_sensor")) {
			// An unset use_sensor counts as true.
			boolean use = sharedPreferences.getBoolean("use_sensor", true);
			int id = use ? R.string.summary_use_sensor_true :  //true
				R.string.summary_use_sensor_false;  //false
				Preference pref =
					getPreferenceScreen().findPreference("use_sensor");
					pref.setSummary(id);
		}
	}
}
