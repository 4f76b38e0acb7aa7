/*
 * The settings screen loads its preferences from R.xml.settings into the WallpaperPrefs
 * shared-preferences file. It attaches an image-picker listener to the custom background entry.
 * getGlobalPrefs opens that same file in private mode.
 */
package valrarix.ladybugs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;

import valrarix._engine30.BaseWallpaperSettingsActivity;

public class WallpaperSettings extends BaseWallpaperSettingsActivity
{
	PrefButtonImageCustomListener bgCustomListener;
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// The file name is set before the XML is inflated, so the inflated preferences read and
		// write the same file that getGlobalPrefs returns.
		getPreferenceManager().setSharedPreferencesName(VersionDefinition.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		
		// The settings XML must contain a pref_custombg entry, because the lookup result is used
		// without a null check.
		Preference p = getPreferenceScreen().findPreference("pref_custombg");
		bgCustomListener = new PrefButtonImageCustomListener(1, R.string.bg_bestresults);
		p.setOnPreferenceClickListener(bgCustomListener);
	}

	@Override
	protected SharedPreferences getGlobalPrefs()
	{
		return getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, MODE_PRIVATE);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
