/*
 * Opens the settings activity through Robolectric and checks that the use_sensor checkbox starts
 * checked with its true summary. It also checks that one click stores false and switches the
 * checkbox to the false summary.
 */
package com.norlelio.livewallpaper.hyewon.wolha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest
{
	@Test
	public void sensorCheckboxSummaryFollowsItsValue()
	{
		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		CheckBoxPreference useSensor = (CheckBoxPreference) settings.getPreferenceScreen().findPreference("use_sensor");
		assertTrue(useSensor.isChecked());
		assertEquals(settings.getString(R.string.summary_use_sensor_true), useSensor.getSummary());

		// Position 0 is taken to be the checkbox, and clicking its list item toggles it.
		settings.getListView().performItemClick(null, 0, 0);

		// The default of true means only a stored false passes.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("use_sensor", true));
		assertEquals(settings.getString(R.string.summary_use_sensor_false), useSensor.getSummary());
	}
}
