/*
 * Checks what the Application stores on its first start, use_sensor true and first_use false. It
 * also checks that a later onCreate keeps a sensor choice the user turned off.
 */
package com.norlelio.livewallpaper.hyewon.wolha.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest
{
	@Test
	public void firstStartStoresSensorOnOnceAndLaterStartsKeepTheChoice()
	{
		Application application = (Application) RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
		// The defaults are the opposite of the expected values, so only stored values pass.
		assertTrue(preferences.getBoolean("use_sensor", false));
		assertFalse(preferences.getBoolean("first_use", true));

		preferences.edit().putBoolean("use_sensor", false).commit();
		// Calling onCreate again plays a later start, with first_use already false.
		application.onCreate();
		assertFalse(preferences.getBoolean("use_sensor", true));
	}
}
