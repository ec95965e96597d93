package com.ralmenex.sky;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings, stored where GLRender reads them.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName(Constants.settingsSharedPreferenceName);
		addPreferencesFromResource(R.xml.settings);

		// The speed is kept as a percentage; GLRender's default, 3, lies inside.
		SliderPreference motionSpeed = (SliderPreference) findPreference(getString(R.string.motion_speed_key));
		motionSpeed.setRange(1, 10);
		motionSpeed.setSummaryText(getString(R.string.motion_speed) + ": %d");
	}
}
